package com.gz1918.gamecp.service.file.videoupload

/**
 * The parameter, result and listener types of TXUGCPublish.
 */
object TXUGCPublishTypeDef {

    class TXPublishParam {
        /**
         * Upload signature from the app backend; publishing fails without one.
         */
        var signature: String? = null

        /**
         * Local path of the video file.
         */
        var videoPath: String? = null
    }

    class TXPublishResult(
        /**
         * 0 on success.
         */
        var retCode: Int,
        var videoId: String = "",
        var videoURL: String = "",
        /**
         * Empty when no cover frame could be taken from the video.
         */
        var coverURL: String = ""
    )

    interface ITXVideoPublishListener {
        fun onPublishProgress(uploadBytes: Long, totalBytes: Long)

        fun onPublishComplete(result: TXPublishResult?)
    }
}
