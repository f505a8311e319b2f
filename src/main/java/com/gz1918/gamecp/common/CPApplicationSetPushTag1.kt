package com.gz1918.gamecp.common

import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

/**
 * Push-tag callback that logs the result of adding a tag under the application's TAG.
 */
internal class CPApplicationSetPushTag1(
    private val application: CPApplication
) : TagManager.TCallBack {
    override fun onMessage(isSuccess: Boolean, result: ITagManager.Result?) {
        Log.i(application.TAG, "add push tag: $isSuccess, $result")
    }
}
