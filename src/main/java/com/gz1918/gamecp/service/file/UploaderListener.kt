package com.gz1918.gamecp.service.file

/**
 * UploaderListenerWraper forwards every callback here, deleting the file after success.
 */
interface UploaderListener {

    /**
     * 成功回调
     * @param downloadUrl 下载地址
     */
    fun onSuccess(downloadUrl: String)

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
