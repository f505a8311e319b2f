// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

/** Upload of one object; srcPath is the local file, or null when the data is given otherwise. */
public class PutObjectRequest extends CosXmlRequest {
    private final String srcPath;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }
}
