/*
 * Turns the Alipay SDK's raw result map into a success flag and message for AlipayCallback,
 * delivered through runOnMainDispatch.
 */
package com.gz1918.gamecp.alipay

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.gz1918.gamecp.common.runOnMainDispatch

internal class AlipayHandler(val callback: AlipayCallback) : Handler() {
    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            SDK_PAY_FLAG -> runOnMainDispatch {
                // obj is the map that AlipayApi took from payV2; a missing result becomes an empty
                // string.
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result
                val resultStatus: String? = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    callback.onAlipayResult(true, resultInfo ?: "")
                } else {
                    callback.onAlipayResult(false, resultInfo ?: "")
                }
            }

        }
    }

}
