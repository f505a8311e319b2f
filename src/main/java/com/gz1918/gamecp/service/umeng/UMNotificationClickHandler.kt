/*
 * Handles a tap on a push notification by logging the message and opening the scheme activity with
 * the message's "scheme" extra.
 */
package com.gz1918.gamecp.service.umeng

import android.content.Context
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.third_part.MainSchemeActivity
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

class UMNotificationClickHandler : UmengNotificationClickHandler() {
    private val TAG = "UMPushClickHandler"

    override fun handleMessage(context: Context, msg: UMessage?) {
        Log.i(TAG, "click umMsg: ${objectString(msg)}")

        // A null message or a missing "scheme" extra gives null, which is still passed on to
        // launch.
        val scheme = msg?.extra?.get("scheme")
        MainSchemeActivity.launch(context, scheme)
    }
}
