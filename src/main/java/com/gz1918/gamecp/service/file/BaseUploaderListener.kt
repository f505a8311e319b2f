/*
 * Supplies default uploader callbacks: a failure shows the error message as a toast on the main
 * thread, and progress reports are ignored.
 */
package com.gz1918.gamecp.service.file

import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.runOnMainDispatch
import com.gz1918.gamecp.common.showToast

interface BaseUploaderListener : UploaderListener {
    override fun onFail(error_code: Int, error_msg: String) {
        runOnMainDispatch {
            showToast(CPApplication.INSTANCE!!, "上传文件失败: $error_msg")
        }
    }

    override fun onProgress(complete: Long, target: Long) {
    }
}
