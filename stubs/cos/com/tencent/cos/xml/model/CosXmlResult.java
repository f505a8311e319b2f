// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.model;

/** The outcome of a finished upload. */
public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    /** The URL the object was stored at. */
    public String accessUrl;

    public String printResult() {
        return httpCode + " " + httpMessage + " " + accessUrl;
    }
}
