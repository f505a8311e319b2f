/*
 * Callback contract for HTTP API calls: implementers supply onResponse, and the defaults handle
 * errors by showing toasts on the main dispatcher and logging the request URL. onFailure sends an
 * InterruptedIOException whose message is "timeout" to onTimeout, and onInvalidResponse logs out
 * on token, kick or freeze codes. desc labels each message, and defaultApiCallback ignores the
 * result.
 */
package com.gz1918.gamecp.common.net.http_api

import android.widget.Toast

import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.runOnMainDispatch
import com.gz1918.gamecp.service.EventService

import java.io.InterruptedIOException

import okhttp3.Call

//默认请求回调，忽略返回结果
val defaultApiCallback: ApiCallback<BaseApiResponse> = ApiCallbackFactory.get { }

interface ApiCallback<T : BaseApiResponse> {

    //网络请求操作事件描述
    fun desc(): String {
        return "网络请求"
    }

    //请求返回
    fun onResponse(response: T)

    //网络请求失败
    fun onFailure(call: Call, e: Exception) {
        runOnMainDispatch {
            // A timeout is recognised only by this exact exception type and message; other
            // failures get a generic error toast.
            if (e is InterruptedIOException && e.message == "timeout") {
                //请求超时
                onTimeout()
            } else {
                Toast.makeText(CPApplication.INSTANCE!!, desc() + "异常", Toast.LENGTH_SHORT).show()
            }
        }
        // Logging runs on the calling thread, so it may come before the toast.
        Log.e("ApiCallback", "request(${call.request().url()}) exception: $e")
    }

    //无效返回
    fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
        runOnMainDispatch {
            when (code) {
                API_CODE_INVALID_TOKEN, API_CODE_EXPIRED_TOKEN, API_CODE_KICKED, API_CODE_FREEZE_ACCOUNT -> {
                    //账号token过期或无效
                    Toast.makeText(CPApplication.INSTANCE!!, "无效的token，请重新登录", Toast.LENGTH_SHORT).show()
                    EventService.logout()
                }
                else -> {
                    Toast.makeText(CPApplication.INSTANCE!!, desc() + "：" + msg + "\n" + subMsg, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        Log.e("ApiCallback", "request(${call.request().url()}) invalid: $code, $msg, $subMsg")
    }

    //网络请求超时
    fun onTimeout() {
        Toast.makeText(CPApplication.INSTANCE!!, desc() + "超时", Toast.LENGTH_SHORT).show()
    }
}
