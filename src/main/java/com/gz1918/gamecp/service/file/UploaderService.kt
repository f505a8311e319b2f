/*
 * Uploads local files, images, bitmaps, streams, byte arrays and videos to cloud storage and
 * reports every outcome to caller listeners on the UI thread. Image uploads can first be shrunk to
 * PNG with Compressor on RxJava schedulers; the compressed file then follows the same path-based
 * route as plain files. Every object upload goes through one shared TransferManager, and
 * setLisenter attaches progress, result and state listeners that forward to the caller's callbacks
 * through runOnUiThread. Object keys are 32 random characters from getUnString, plus the extension
 * for path uploads, and a success reports DownloadURLMap.getUrl(type) + "/" + key. Videos instead
 * go through TXUGCPublish on a worker thread after a signature is fetched.
 */
package com.gz1918.gamecp.service.file

import android.app.Application
import android.graphics.Bitmap
import android.os.Environment

import com.gz1918.gamecp.common.runOnUiThread
import com.gz1918.gamecp.common.threadExecute
import com.gz1918.gamecp.common.threadExecuteAndUICallback
import com.gz1918.gamecp.common.ErrorCode
import com.gz1918.gamecp.common.ErrorMsgString
import com.gz1918.gamecp.service.file.videoupload.TXUGCPublish
import com.gz1918.gamecp.service.file.videoupload.TXUGCPublishTypeDef
import com.orhanobut.logger.Logger
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.cos.xml.transfer.TransferState
import com.tencent.cos.xml.transfer.TransferStateListener

import id.zelory.compressor.Compressor

import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class UploaderService(app: Application) {

    private val appid = "YOUR_COS_APP_ID"
    private val region = "ap-guangzhou"
    /**
     * Every transferManager.upload call in this class targets this bucket; appid and region only
     * configure serviceConfig.
     */
    private val bucket = "xdfile"

    val TAG: String = "UploaderService"

    private var appliction: Application = app

    private val serviceConfig: CosXmlServiceConfig =
        CosXmlServiceConfig.Builder().setAppidAndRegion(appid, region).setDebuggable(true).builder()


    /**
     * 4194304 bytes is 4 × 1024 × 1024, used both as the threshold for splitting a transfer and as
     * the slice size, for uploads and copies alike.
     */
    private val transferConfig: TransferConfig = TransferConfig.Builder()
        .setDividsionForCopy(4194304)
        .setSliceSizeForCopy(4194304)
        .setDivisionForUpload(4194304)//4M
        .setSliceSizeForUpload(4194304)//4M
        .build()

    /**
     * Property initializers run in declaration order, so appliction and serviceConfig must stay
     * above this line or they would still be null here.
     */
    private val cosXmlService = CosXmlService(appliction, serviceConfig, MyCredentialProvider())
    /**
     * This single manager is shared by the stream, byte and path uploads below.
     */
    private val transferManager = TransferManager(cosXmlService, transferConfig)


    /**
     * FILE_TYPE_FILE selects the base URL that the success callback puts in front of the key.
     */
    fun uploadFile(srcPath: String, uploaderListener: UploaderListener? = null, uploaderStateListener: UploaderStateListener? = null) {
        uploadFileWithType(FILE_TYPE_FILE, srcPath, uploaderListener, uploaderStateListener);
    }

    fun uploadImg(
        srcPath: String,
        uploaderListener: UploaderListener? = null,
        uploaderStateListener: UploaderStateListener? = null,
        level: ImageCompressQualityLevel = ImageCompressQualityLevel.None
    ): Any {
        // Compression is skipped when level is None or when ".gif" appears anywhere in the path,
        // ignoring case, so "pic.GIF" is sent as is. This branch returns the Disposable from
        // subscribe and the other returns Unit, hence the Any result.
        return if (level != ImageCompressQualityLevel.None && srcPath.indexOf(".gif", 0, true) == -1) {
            val actualImage = File(srcPath)

            // Width and height are capped by level at quality 80 as PNG; the work runs on the io
            // scheduler and the result arrives on the computation scheduler, so the upload is
            // started from that thread.
            Compressor(appliction)
                .setMaxWidth(ImageCompressSizeMap.getWidthSize(level))
                .setMaxHeight(ImageCompressSizeMap.getHeightSize(level))
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.PNG)
                .compressToFileAsFlowable(actualImage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe({
                    // The compressed file is handed to UploaderListenerWraper together with the
                    // caller's listener, and that wrapper is what the upload reports to.
                    val wraper = UploaderListenerWraper(uploaderListener, it)
                    uploadFileWithType(FILE_TYPE_IMG, it.absolutePath, wraper, uploaderStateListener)
                }) { throwable ->
                    throwable.printStackTrace()
                    // A compression error ends the request here with ErrorCode.error, and no
                    // upload is started.
                    runOnUiThread {
                        uploaderListener?.onFail(ErrorCode.error, throwable.toString())
                    }
                }
        } else {
            uploadFileWithType(FILE_TYPE_IMG, srcPath, uploaderListener, uploaderStateListener)
        }
    }

    fun uploadBitMapImg(
        bitmap: Bitmap,
        uploaderListener: UploaderListener? = null,
        uploaderStateListener: UploaderStateListener? = null,
        level: ImageCompressQualityLevel = ImageCompressQualityLevel.None
    ) {
        // The bitmap is first saved as a PNG with a random name in the public Pictures directory;
        // unlike uploadImg, this path always runs Compressor, whatever the level.
        val actualImage = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).getAbsolutePath(), getUnString() + ".png"
        )
        val parentDir = actualImage.parentFile
        // Missing directories are created before writing so that FileOutputStream can open the
        // file.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs()
        }
        // threadExecute keeps the disk write and the compression setup off the caller's thread;
        // use closes the stream even if compress throws.
        threadExecute {
            FileOutputStream(actualImage.absoluteFile).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }

            // Only the maximum width is set here, so the height is left to Compressor's own
            // setting.
            Compressor(appliction)
                .setMaxWidth(ImageCompressSizeMap.getWidthSize(level))
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.PNG)
                .compressToFileAsFlowable(actualImage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe({
                    val wraper = UploaderListenerWraper(uploaderListener, it)
                    uploadFileWithType(FILE_TYPE_IMG, it.absolutePath, wraper, uploaderStateListener)
                }) { throwable ->
                    throwable.printStackTrace()
                    runOnUiThread {
                        uploaderListener?.onFail(ErrorCode.error, throwable.toString())
                    }
                }
        }
    }

    /**
     * Stream uploads get a key with no extension. Only exceptions thrown while the task is being
     * created land in the catch; later failures arrive through the result listener.
     */
    fun uploadInputStream(
        inputStream: InputStream,
        uploaderListener: UploaderListener? = null,
        uploaderStateListener: UploaderStateListener? = null
    ) {
        try {
            val key = getUnString()
            val cosxmlUploadTask = transferManager.upload(bucket, key, inputStream)
            setLisenter(
                cosxmlUploadTask,
                key,
                FILE_TYPE_FILE,
                uploaderListener = uploaderListener,
                stateListener = uploaderStateListener
            )
        } catch (e: Exception) {
            // Failures are logged and reported to the listener.
            Logger.e(TAG, "upload stream exception ", e.message.toString());
            runOnUiThread {
                uploaderListener?.onFail(ErrorCode.error, e.toString())
            }
        }
    }

    /**
     * Byte uploads follow the same route as uploadInputStream, with an extension-less random key
     * and FILE_TYPE_FILE.
     */
    fun uploadbytes(
        bytes: ByteArray,
        uploaderListener: UploaderListener? = null,
        uploaderStateListener: UploaderStateListener? = null
    ) {
        try {
            val key = getUnString()
            val cosxmlUploadTask = transferManager.upload(bucket, key, bytes)
            setLisenter(
                cosxmlUploadTask,
                key,
                FILE_TYPE_FILE,
                uploaderListener = uploaderListener,
                stateListener = uploaderStateListener
            )
        } catch (e: Exception) {
            Logger.e(TAG, "upload stream exception ", e.message.toString());
            runOnUiThread {
                uploaderListener?.onFail(ErrorCode.error, e.toString())
            }
        }

    }


    /**
     * The callback only logs; results reach the caller through the listener.
     */
    fun uploadVideo(video_path: String, uploaderListenr: VideoUploaderListener) {
        // asyncUploadVideo runs as the worker block, and it reports success, failure and progress
        // to uploaderListenr on its own.
        threadExecuteAndUICallback(block = {
            asyncUploadVideo(video_path, uploaderListenr)
        }, callback = {
            Logger.d(TAG, "uploader finised")
        })
    }

    fun uploadFileWithType(
        type: Int,
        srcPath: String,
        uploaderListener: UploaderListener? = null,
        uploaderStateListener: UploaderStateListener? = null
    ) {
        try {
            // The key keeps the extension, including the dot, so "a/photo.jpg" gives ".jpg". With
            // no dot, substring throws and the catch logs and reports the failure.
            val i = srcPath.lastIndexOf(".")
            val length = srcPath.length
            val exten = srcPath.substring(i, length)
            val key: String = getUnString() + exten

            // A null uploadId is passed on to transferManager.upload together with the request.
            val uploadId: String? = null

            // The request names the local file by srcPath, so the SDK reads the data from disk
            // instead of from memory.
            val putObjectRequest: PutObjectRequest = PutObjectRequest(bucket, key, srcPath)

            val cosxmlUploadTask = transferManager.upload(putObjectRequest, uploadId)
            // The random key is passed along so that the success callback can build the download
            // URL.
            setLisenter(cosxmlUploadTask, key, type, uploaderListener, uploaderStateListener)
        } catch (e: Exception) {
            Logger.e(TAG, "upload file exception ", e.message.toString());
            runOnUiThread {
                uploaderListener?.onFail(ErrorCode.error, e.toString())
            }
        }
    }

    /**
     * A publisher is built and given its listener, a signature is fetched by a blocking call to
     * SignUriRequest.querySignUri, and then the video is published. If that query returns null,
     * the signature is set to null.
     */
    private fun asyncUploadVideo(video_path: String, uploaderListenr: VideoUploaderListener) {
        val mPublish = TXUGCPublish(appliction, "independence_android");
        // 设置视频上传的appId
        mPublish.setAppId(0);
        // 设置上传结果的监听
        mPublish.setListener(object : TXUGCPublishTypeDef.ITXVideoPublishListener {
            override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult?) {

                Logger.d(TAG, "on video publish success");
                if (result != null) {
                    // A retCode of 0 counts as success and is turned into a VideoResult carrying
                    // the id, video URL and cover URL.
                    if (result.retCode == 0) {
                        result.videoURL
                        val res = VideoResult(
                            result.retCode, result.videoId, result.videoURL, result.coverURL
                        )
                        runOnUiThread {
                            uploaderListenr.onSuccess(res)
                        }
                    } else {
                        // Any other code is appended to the message, so retCode 5 ends the text
                        // with "code :5".
                        runOnUiThread {
                            uploaderListenr.onFail(
                                ErrorCode.error_tm_cloud,
                                ErrorMsgString.getErrorMsg(ErrorCode.error_tm_cloud) + "code :" + result.retCode
                            )
                        }
                    }
                } else {
                    // With no result at all, the appended code is printed as "null".
                    runOnUiThread {
                        uploaderListenr.onFail(
                            ErrorCode.error_tm_cloud,
                            ErrorMsgString.getErrorMsg(ErrorCode.error_tm_cloud) + "code :" + result?.retCode
                        )
                    };
                }
            }

            override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                // The percentage uses integer division, so 512 of 2048 bytes logs 25 %.
                Logger.d(
                    TAG, "on video publish Progess" + ((uploadBytes * 100 / totalBytes).toString()) + " %"
                )
                runOnUiThread {
                    uploaderListenr.onProgress(uploadBytes, totalBytes)
                }


            }
        })
        val param = TXUGCPublishTypeDef.TXPublishParam();
        val response = SignUriRequest.querySignUri();
        param.signature = response?.sign_url;
        param.videoPath = video_path
        // 发布视频
        mPublish.publishVideo(param)

    }

    /**
     * Each of the 32 characters is drawn independently from a 35-character source, and keys are
     * not checked against existing objects.
     */
    private fun getUnString(): String {
        val source = "abcdefghiklmnopqrstuvwxyz0987654321"
        return List(32) { source.random() }.joinToString("")
    }

    /**
     * Three listeners are wired to the task, and each one switches to the UI thread before calling
     * the caller's nullable listener.
     */
    private fun setLisenter(
        cosxmlUploadTask: COSXMLUploadTask,
        key: String,
        file_type: Int,
        uploaderListener: UploaderListener?,
        stateListener: UploaderStateListener?
    ) {
        cosxmlUploadTask.setCosXmlProgressListener(object : CosXmlProgressListener {
            override fun onProgress(complete: Long, target: Long) {
                // Multiplying by 1.0f makes the division float, so 3 of 4 logs 75% instead of 0.
                Logger.d(TAG, String.format("progress = %d%%", (complete * 1.0f / target * 100).toInt()))
                runOnUiThread {
                    uploaderListener?.onProgress(complete, target)
                }
            }
        })

        // UploaderResult keeps the key as upload_key, which the success branch uses to build the
        // URL.
        cosxmlUploadTask.setCosXmlResultListener(object : UploaderResult(key, file_type), CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                Logger.d(TAG, "Success: " + result.printResult())
                runOnUiThread {
                    // If getUrl returns base B for the type, key "k.png" is reported as "B/k.png".
                    uploaderListener?.onSuccess(DownloadURLMap.getUrl(file_type) + "/" + upload_key)
                }
            }

            override fun onFail(request: CosXmlRequest, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                Logger.d(TAG, "Failed: ${exception?.toString() ?: serviceException?.message}")
                runOnUiThread {
                    // The client exception text is preferred, with the service exception used
                    // otherwise; if both are null, the message is the string "null".
                    uploaderListener?.onFail(ErrorCode.error, exception?.toString() ?: serviceException.toString())
                }
            }
        })
        cosxmlUploadTask.setTransferStateListener(object : TransferStateListener {
            override fun onStateChanged(state: TransferState?) {
                // The state may be null, and it is forwarded unchanged to stateListener.
                Logger.d(TAG, "Task state:${state?.name}");
                runOnUiThread {
                    stateListener?.onStateChanged(state)
                }
            }
        })

    }


}
