package com.gz1918.gamecp.service.file.videoupload

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.service.file.MyCredentialProvider
import com.gz1918.gamecp.service.file.videoupload.impl.TVCUtils
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Publishes a video: a cover frame is taken from the video, then the cover and the video are
 * uploaded to cloud storage, and the listener gets the video's storage key as videoId with both
 * URLs. Callbacks come on the upload threads.
 */
class TXUGCPublish(private val context: Context, private val customKey: String) {

    private val TAG = "TXUGCPublish"

    private var appId = 0
    private var listener: TXUGCPublishTypeDef.ITXVideoPublishListener? = null

    private val transferManager = TransferManager(
        CosXmlService(
            context,
            CosXmlServiceConfig.Builder().setAppidAndRegion(COS_APP_ID, COS_REGION).setDebuggable(true).builder(),
            MyCredentialProvider()
        ),
        TransferConfig.Builder().build()
    )

    fun setAppId(appId: Int) {
        this.appId = appId
    }

    fun setListener(listener: TXUGCPublishTypeDef.ITXVideoPublishListener) {
        this.listener = listener
    }

    /**
     * Returns at once after starting the uploads; a missing signature or video file is reported
     * to the listener as a failed result.
     */
    fun publishVideo(param: TXUGCPublishTypeDef.TXPublishParam) {
        Log.d(TAG, "publish ${param.videoPath} appId $appId key $customKey")
        val videoPath = param.videoPath
        if (param.signature.isNullOrEmpty() || videoPath == null || !File(videoPath).isFile) {
            complete(TXUGCPublishTypeDef.TXPublishResult(RESULT_BAD_PARAM))
            return
        }
        val cover = saveCover(videoPath)
        if (cover == null) {
            uploadVideo(videoPath, "")
        } else {
            upload(cover.absolutePath, newKey(cover.absolutePath), null) { coverUrl ->
                cover.delete()
                uploadVideo(videoPath, coverUrl)
            }
        }
    }

    private fun uploadVideo(videoPath: String, coverUrl: String) {
        val videoId = newKey(videoPath)
        upload(videoPath, videoId, object : CosXmlProgressListener {
            override fun onProgress(complete: Long, target: Long) {
                listener?.onPublishProgress(complete, target)
            }
        }) { videoUrl ->
            complete(TXUGCPublishTypeDef.TXPublishResult(RESULT_OK, videoId, videoUrl, coverUrl))
        }
    }

    /**
     * A random 32-character key that keeps the file's extension.
     */
    private fun newKey(path: String): String {
        val dot = path.lastIndexOf('.')
        val extension = if (dot > path.lastIndexOf('/')) path.substring(dot) else ""
        return UUID.randomUUID().toString().replace("-", "") + extension
    }

    /**
     * Uploads one file under key; done gets the stored object's URL, and a failure completes the
     * publish as failed.
     */
    private fun upload(path: String, key: String, progress: CosXmlProgressListener?, done: (String) -> Unit) {
        val task = transferManager.upload(PutObjectRequest(COS_BUCKET, key, path), null)
        progress?.let { task.setCosXmlProgressListener(it) }
        task.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                Log.d(TAG, "uploaded $path: ${result.printResult()}")
                done(result.accessUrl)
            }

            override fun onFail(request: CosXmlRequest, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                Log.e(TAG, "upload $path failed: ${exception?.toString() ?: serviceException?.message}")
                complete(TXUGCPublishTypeDef.TXPublishResult(RESULT_UPLOAD_FAILED))
            }
        })
    }

    /**
     * Writes the video's first frame as a JPEG in the cache folder; null when no frame can be
     * read.
     */
    private fun saveCover(videoPath: String): File? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val frame = retriever.getFrameAtTime(0) ?: return null
            val file = File(context.cacheDir, TVCUtils.string2Md5(videoPath) + ".jpg")
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: Exception) {
            Log.w(TAG, "no cover from $videoPath: ${e.message}")
            null
        } finally {
            retriever.release()
        }
    }

    private fun complete(result: TXUGCPublishTypeDef.TXPublishResult) {
        listener?.onPublishComplete(result)
    }

    companion object {
        private const val COS_APP_ID = "YOUR_COS_APP_ID"
        private const val COS_REGION = "ap-guangzhou"
        private const val COS_BUCKET = "xdfile"

        private const val RESULT_OK = 0
        private const val RESULT_BAD_PARAM = 1
        private const val RESULT_UPLOAD_FAILED = 2
    }
}
