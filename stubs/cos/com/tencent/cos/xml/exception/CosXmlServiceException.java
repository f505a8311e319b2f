// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.exception;

/** The upload failed on the storage side; statusCode is the HTTP status, or -1 without a reply. */
public class CosXmlServiceException extends Exception {
    private final int statusCode;

    public CosXmlServiceException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
