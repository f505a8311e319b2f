/*
 * Logs every incoming push message and hands it to the base handler only while the app is marked
 * as backgrounded.
 */
package com.gz1918.gamecp.service.umeng

import android.content.Context
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.ui.BaseActivity
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage

class UMNotificationMessageHandler : UmengMessageHandler() {

    private val TAG = "UMessageHandler"

    override fun handleMessage(context: Context?, msg: UMessage?) {
        Log.d(TAG, "receive umMsg: ${objectString(msg)}")
        //app在后台时交给通知栏处理
        if (BaseActivity.appBackground) {
            // In the foreground the message is only logged, and the default handling is skipped.
            super.handleMessage(context, msg)
        }
    }
}
