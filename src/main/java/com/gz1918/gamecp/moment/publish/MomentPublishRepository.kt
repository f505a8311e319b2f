package com.gz1918.gamecp.moment.publish

import androidx.annotation.IntDef
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gz1918.gamecp.service.album.AlbumFile
import java.util.LinkedList
import kotlin.annotation.AnnotationRetention

class MomentPublishRepository {

    private val TAG = "MomentPublishRepository"

    companion object {

        /**
         * register status
         *
         * SELECTING - start point, maybe fill up by selecting images(>=1) or video
         * IMAGE_SELECTED
         * VIDEO_SELECTED
         * MORE - images selecting, following IMAGE_SELECTED
         * FULL
         * CLEAR - init status
         * PUBLISH
         * COMPLETE
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(SELECTING, IMAGE_SELECTED, VIDEO_SELECTED, MORE, FULL, CLEAR, PUBLISH, COMPLETE, PUBLISH_ERROR)
        annotation class PublishStatus

        const val MAC_VIDEO_SECONDS = 60

        //selecting image
        const val SELECTING = 1
        //end of image-selecting (1~8 images ready)
        const val IMAGE_SELECTED = 2
        const val VIDEO_SELECTED = 3
        /**
         * Set by moreImages only when at least one file is already selected.
         */
        const val MORE = 4
        /**
         * Set when the first chosen album file is an image and the total reaches MAX_IMAGES.
         */
        const val FULL = 5
        //from preview to moment_add
        const val CLEAR = 6
        //click publish button
        const val PUBLISH = 7
        const val COMPLETE = 8
        const val PUBLISH_ERROR = 9
    }

    /**
     * LiveData
     */
    private val statusLiveData = MutableLiveData<Int>()
    val status: LiveData<Int> get() = statusLiveData

    /**
     * meta data
     */
    val selectedFiles = LinkedList<AlbumFile>()

    /**
     * Used by the view model to choose FULL, MORE, CLEAR or SELECTING.
     */
    val selectedSize get() = selectedFiles.size

    /**
     * modifiers
     */
    fun addSelectedFile(file: AlbumFile) {
        selectedFiles.add(file.copy())
    }

    fun removeSelectedFile(position: Int) {
        selectedFiles.removeAt(position)
    }

    fun removeAllFiles() {
        selectedFiles.clear()

    }

    fun setStatus(status: Int) {
        // LiveData.setValue must be called on the main thread.
        statusLiveData.value = status
    }
}
