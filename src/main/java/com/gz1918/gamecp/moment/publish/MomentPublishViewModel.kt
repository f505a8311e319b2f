/*
 * Drives a moment from media selection to the publish request. Selection calls copy files into the
 * repository and push a status that the UI observes. publish uploads any media still lacking a
 * url, then posts the request. Each upload callback goes through checkUploadTaskCompleteState,
 * which stores the url and starts realPublish once allMediaUpload holds. The repository's file
 * list and publishParam are the state these methods share, and publish replaces publishParam on
 * each call.
 */
package com.gz1918.gamecp.moment.publish

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.postMainExecute
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.component.album.SelectableAlbumFile
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.file.ImageCompressQualityLevel
import com.gz1918.gamecp.service.file.UploaderListener
import com.gz1918.gamecp.service.file.VideoResult
import com.gz1918.gamecp.service.file.VideoUploaderListener

class MomentPublishViewModel(application: Application) : AndroidViewModel(application) {
    internal val TAG = "MomentPublishViewModel"

    private val repository = MomentPublishRepository()

    val status: LiveData<Int> = repository.status

    /**
     * selected files, may be album_file, image, video(new-take-photo)
     * [status] should be observed
     */
    val selectedFiles: List<AlbumFile> = repository.selectedFiles

    /**
     * True only at exactly MAX_IMAGES files, so 8 of 9 still counts as not full.
     */
    private val full: Boolean get() = MAX_IMAGES == repository.selectedSize

    private var publishParam = PublishParam("")

    /**
     * Remaining image slots, for example 9 - 3 = 6 when three files are already selected.
     */
    fun maxSelectableImages(): Int = MAX_IMAGES - repository.selectedSize

    /**
     * adds the selected album files, sets status-enum to [MomentPublishRepository.IMAGE_SELECTED],
     * [MomentPublishRepository.FULL] or [MomentPublishRepository.VIDEO_SELECTED] by the first file's type
     * @param[albumFiles] selected files
     */
    fun nextStepForAlbums(albumFiles: List<SelectableAlbumFile>) {
        if (albumFiles.isEmpty()) {
            throw IllegalStateException("album selectedFiles should not be empty")
        }
        albumFiles.forEach {
            repository.addSelectedFile(it.albumFile!!)
        }
        // Only the first file's type picks the status, and any non-image type counts as video;
        // nine images give FULL, four give IMAGE_SELECTED.
        albumFiles[0].albumFile!!.type.let {
            repository.setStatus(when (it) {
                //image
                AlbumFile.IMAGE -> if (full) MomentPublishRepository.FULL else MomentPublishRepository.IMAGE_SELECTED
                //video
                else -> MomentPublishRepository.VIDEO_SELECTED
            })
        }
    }

    fun nextStepForTakePhoto(file: AlbumFile) {
        repository.addSelectedFile(file)
        repository.setStatus(MomentPublishRepository.IMAGE_SELECTED)
    }

    fun nextStepForRecordVideo(file: AlbumFile) {
        repository.addSelectedFile(file)
        repository.setStatus(MomentPublishRepository.VIDEO_SELECTED)
    }

    fun removeSelectedOne(position: Int) {
        repository.removeSelectedFile(position)
        // Checked after removal: 0 gives CLEAR, and exactly 8 (dropping from 9) gives
        // IMAGE_SELECTED, which reopens selection after FULL. Any other count keeps the current
        // status.
        when (repository.selectedSize) {
            0 -> {
                repository.setStatus(MomentPublishRepository.CLEAR)
            }
            MAX_IMAGES - 1 -> {
                repository.setStatus(MomentPublishRepository.IMAGE_SELECTED)
            }
            else -> {
                //nothing to do
            }
        }
    }

    fun moreImages() {
        // MORE appends to an existing selection, while SELECTING starts from an empty one.
        repository.setStatus(
                if (repository.selectedSize != 0) {
                    MomentPublishRepository.MORE
                } else {
                    MomentPublishRepository.SELECTING
                })
    }

    fun publish(param: PublishParam) {
        // selectedFiles[0] below needs at least one file.
        assert(selectedFiles.isNotEmpty())
        publishParam = param
        // Video mode also follows the first file's type alone.
        publishParam.publishVideo = selectedFiles[0].type == AlbumFile.VIDEO
        repository.setStatus(MomentPublishRepository.PUBLISH)
        // Image urls stay on the stored files, so a retry after PUBLISH_ERROR skips images that
        // were already uploaded. Video urls live in the replaced publishParam and are not kept.
        if (allMediaUpload()) {
            realPublish()
        } else {
            uploadMediaTask()
        }
    }

    /**
     * Once a video url exists, file urls are ignored; otherwise every file needs a non-null url.
     */
    private fun allMediaUpload() = if (videoUploaded) {
        true
    } else {
        !selectedFiles.any { it.url == null }
    }

    private val videoUploaded
        get() = publishParam.publishVideo && publishParam.videoCloudUrl != null

    /**
     * @param[videoCloud] for first upload, if true, and cloud url is the param [url]
     */
    internal fun checkUploadTaskCompleteState(position: Int, url: String?, videoCloud: Boolean = false, videoRes: VideoResult? = null) {
        // A video result goes into publishParam, not into the file at position; an image url is
        // written onto that file.
        if (videoCloud) {
            publishParam.videoCloudUrl = url
            publishParam.fileId = videoRes?.fileId
            publishParam.coverURL = videoRes?.coverURL
        } else {
            selectedFiles[position].url = url
        }
        if (allMediaUpload()) {
            Log.d(TAG, "upload task complete")
            // Here realPublish goes through postMainExecute, while publish calls it directly when
            // nothing needs uploading.
            postMainExecute {
                realPublish()
            }
        }
    }

    /**
     * use PublishParam to build request
     */
    private fun realPublish() {
        Log.d(TAG, "real publish")
        val param = publishParam
        val request = ApiRequest()
                .path("/api2/moments/publish")
                .addParam("content", param.content)

        // The topic is sent as a one-element array string, so "abc" becomes ["abc"].
        if (!TextUtils.isEmpty(param.topic)) {
            request.addParam("topic", "[\"${param.topic}\"]")
        }

        // A non-empty video url selects the video fields, and coverURL and fileId must then be
        // non-null or the !! throws; otherwise the image list is sent.
        if (!TextUtils.isEmpty(param.videoCloudUrl)) {
            request.addParam("video", param.videoCloudUrl!!)
            request.addParam("cover_url", param.coverURL!!)
            request.addParam("fileId", param.fileId!!)
        } else{
            request.addParam("img", getImagesString())
        }

        param.product?.apply {
            request.addParam("product_id", this)
        }

        request.post(BaseApiResponse::class.java) {
            onPublishSuccess()
        }

    }

    /**
     * Joins the urls into an array string, so urls a and b give ["a","b"]; every url must be
     * non-null.
     */
    private fun getImagesString() = selectedFiles.joinToString(separator = "\",\"", prefix = "[\"", postfix = "\"]") { it.url!! }

    private fun uploadMediaTask() {
        Log.d(TAG, "upload task: ${selectedFiles.size}")
        // The index i is captured so each callback writes to the right position. In image mode
        // only files without a url are uploaded, while in video mode every file goes to
        // uploadVideo.
        selectedFiles.forEachIndexed { i, file ->
            if (file.url == null && !publishParam.publishVideo) {
                ServiceFactory.uploaderService.uploadImg(file.path!!,
                        object : UploaderListener {
                            override fun onSuccess(downloadUrl: String) {
                                Log.d(TAG, "upload ${file.path} success: $downloadUrl")
                                checkUploadTaskCompleteState(i,downloadUrl)

                            }

                            override fun onFail(code: Int, error_msg: String) {
                                Log.e(TAG, "$code: $error_msg")
                                // One failure sets PUBLISH_ERROR, but uploads already started keep
                                // running and may still report back.
                                onPublishFail()
                            }

                            override fun onProgress(l: Long, l1: Long) {
                            }

                        }, null, ImageCompressQualityLevel.Middle)
            }

            if (publishParam.publishVideo) {
                ServiceFactory.uploaderService.uploadVideo(file.path!!,
                        object : VideoUploaderListener {
                            override fun onSuccess(result: VideoResult) {
                                checkUploadTaskCompleteState(i,result.videoURL, true, result)
                            }

                            override fun onFail(code: Int, error_msg: String) {
                                onPublishFail();
                            }

                            override fun onProgress(l: Long, l1: Long) {
                                Log.v(TAG, "update video progress： ${l.toFloat()/l1}");
                            }
                        })
            }
        }
    }

    private fun onPublishSuccess() {
        repository.setStatus(MomentPublishRepository.COMPLETE)
    }

    internal fun onPublishFail() {
        repository.setStatus(MomentPublishRepository.PUBLISH_ERROR)
    }

    companion object {
        const val MAX_IMAGES = 9

        /**
         * The constructor fields come from the caller, and the vars are filled in by publish and
         * the upload callbacks.
         */
        data class PublishParam(val content: String,
                                val topic: String? = null,
                                val product: String? = null,) {
            var publishVideo: Boolean = false
            var videoCloudUrl: String? = null
            var fileId: String? = null
            var coverURL: String? = null
        }
    }
}
