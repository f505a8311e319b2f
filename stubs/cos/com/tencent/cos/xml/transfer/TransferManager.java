// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.InputStream;

/** Starts uploads; each returns a task that is already running on its own thread. */
public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** Uploads the request's file; uploadId (resuming a multipart upload) is ignored. */
    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        return COSXMLUploadTask.start(service, request, null, null);
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, InputStream inputStream) {
        return COSXMLUploadTask.start(service, new PutObjectRequest(bucket, cosPath, null), null, inputStream);
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, byte[] bytes) {
        return COSXMLUploadTask.start(service, new PutObjectRequest(bucket, cosPath, null), bytes, null);
    }
}
