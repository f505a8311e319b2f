package com.gz1918.gamecp.service.file

/**
 * 视频上传结果
 */
data class VideoResult(
    /**
     * 返回码。
     */
    var retCode: Int,
    /**
     * 视频文件id。
     */
    var fileId: String,
    /**
     * 视频的下载链接地址。
     */
    var videoURL: String,
    /**
     * 视频的封面地址。
     */
    var coverURL: String
)
