package com.gz1918.gamecp.service.file

/**
 * The same progress and fail callbacks as UploaderListener, but success passes a VideoResult.
 */
interface VideoUploaderListener {

    /**
     * 成功回调
     * @param result 视频上传结果
     */
    fun onSuccess(result: VideoResult)

    /**
     * 上传进度
     * @param complete 已完成量
     * @param target 总量
     */
    fun onProgress(complete: Long, target: Long)

    /**
     * 上传失败
     */
    fun onFail(error_code: Int, error_msg: String)
}
