// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.transfer;

import com.gz1918.gamecp.common.net.http_api.ApiRequest;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One running upload. On its own thread it: asks the service's credential provider for
 * credentials (fetchNewCredentials), reports IN_PROGRESS, sends the data with one HTTP PUT to
 * {@code <API host>/cos/<bucket>/<key>} (API host as ApiRequest resolves it: overwriteHost or the
 * default), reporting progress per 64 KiB, then reports COMPLETED and onSuccess (accessUrl = that
 * URL) or FAILED and onFail. Headers: Content-Type application/octet-stream, Content-Length, and
 * from session credentials x-cos-security-token (session token) and x-cos-secret-id.
 * Callbacks run on the upload thread. Set the listeners right after upload() returns.
 */
public class COSXMLUploadTask {
    /** ApiRequest's host when overwriteHost is not set. */
    private static final String DEFAULT_API_HOST = "https://api2.backend.example";
    private static final int CHUNK = 64 * 1024;

    private final CosXmlService service;
    private final PutObjectRequest request;
    private final byte[] bytes;
    private final InputStream inputStream;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;

    private COSXMLUploadTask(CosXmlService service, PutObjectRequest request, byte[] bytes,
                             InputStream inputStream) {
        this.service = service;
        this.request = request;
        this.bytes = bytes;
        this.inputStream = inputStream;
    }

    /** Data comes from bytes, else inputStream, else the request's srcPath. */
    static COSXMLUploadTask start(CosXmlService service, PutObjectRequest request, byte[] bytes,
                                  InputStream inputStream) {
        final COSXMLUploadTask task = new COSXMLUploadTask(service, request, bytes, inputStream);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, "cos-upload");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }

    /** The storage URL of bucket/key under the app's API host. */
    static String objectUrl(String bucket, String key) {
        String host = ApiRequest.Companion.getOverwriteHost();
        if (host == null) {
            host = DEFAULT_API_HOST;
        }
        return host + "/cos/" + bucket + "/" + key;
    }

    private void run() {
        QCloudLifecycleCredentials credentials;
        try {
            credentials = service.getCredentialProvider().getCredentials();
        } catch (Exception e) {
            // Both exceptions are non-null here and at the other failures below, whereas the SDK
            // passes one of the two and null for the other.
            fail(new CosXmlClientException("no upload credentials: " + e.getMessage(), e),
                    new CosXmlServiceException("not sent: no upload credentials", -1));
            return;
        }
        // Only IN_PROGRESS, COMPLETED and FAILED are ever reported; the SDK also reports waiting,
        // paused and other states.
        state(TransferState.IN_PROGRESS);

        // Unlike the COS SDK, which sends to the bucket's own domain in the configured region,
        // this stub sends every object to the app's API host under /cos/, so the region from
        // CosXmlServiceConfig has no effect here.
        String url = objectUrl(request.getBucket(), request.getCosPath());
        HttpURLConnection connection = null;
        try {
            // The whole body is read into memory and sent in one PUT, whatever its size; the SDK
            // switches to a multipart upload above the TransferConfig threshold.
            byte[] data = readData();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The SDK signs each request with the secret key in an Authorization header; this stub
            // sends no signature, only the token and the secret id as plain headers.
            if (credentials instanceof SessionQCloudCredentials) {
                SessionQCloudCredentials session = (SessionQCloudCredentials) credentials;
                connection.setRequestProperty("x-cos-security-token", session.getToken());
                connection.setRequestProperty("x-cos-secret-id", session.getSecretId());
            }
            OutputStream out = connection.getOutputStream();
            int sent = 0;
            while (sent < data.length) {
                int n = Math.min(CHUNK, data.length - sent);
                out.write(data, sent, n);
                sent += n;
                progress(sent, data.length);
            }
            out.close();

            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            if (code < 200 || code >= 300) {
                fail(null, new CosXmlServiceException("storage answered " + code + " " + message, code));
                return;
            }
            CosXmlResult result = new CosXmlResult();
            result.httpCode = code;
            result.httpMessage = message;
            result.accessUrl = url;
            state(TransferState.COMPLETED);
            CosXmlResultListener listener = resultListener;
            if (listener != null) {
                listener.onSuccess(request, result);
            }
        } catch (IOException e) {
            fail(new CosXmlClientException("upload to " + url + " failed: " + e, e),
                    new CosXmlServiceException("no reply from storage", -1));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] readData() throws IOException {
        if (bytes != null) {
            return bytes;
        }
        InputStream in = inputStream != null ? inputStream : new FileInputStream(request.getSrcPath());
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[CHUNK];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    private void state(TransferState state) {
        TransferStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void progress(long complete, long target) {
        CosXmlProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(complete, target);
        }
    }

    private void fail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        state(TransferState.FAILED);
        CosXmlResultListener listener = resultListener;
        if (listener != null) {
            listener.onFail(request, clientException, serviceException);
        }
    }
}
