/*
 * Forwards each callback to an optional outer listener and deletes the given local file after a
 * successful upload; failures leave the file in place.
 */
package com.gz1918.gamecp.service.file

import java.io.File

/**
 * 包装外层监听器，上传成功后删除本地文件
 */
class UploaderListenerWraper(lisert: UploaderListener?, deleteFile: File) : UploaderListener {

    var m_lister: UploaderListener? = lisert

    var m_fileDelete = deleteFile

    /**
     * The outer listener is notified before deletion, so the file still exists during its
     * callback; the result of delete is ignored.
     */
    override fun onSuccess(downloadUrl: String) {
        this.m_lister?.onSuccess(downloadUrl)
        // 成功回调清理文件
        this.m_fileDelete.delete()
    }

    override fun onProgress(complete: Long, target: Long) {
        this.m_lister?.onProgress(complete, target)
    }

    override fun onFail(error_code: Int, error_msg: String) {
        this.m_lister?.onFail(error_code, error_msg)
    }

}
