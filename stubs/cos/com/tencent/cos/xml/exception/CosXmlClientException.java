// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.exception;

/** The upload failed on this side (no credentials, file or connection error). */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
