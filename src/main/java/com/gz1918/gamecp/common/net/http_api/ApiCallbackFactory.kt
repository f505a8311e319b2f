/*
 * Builds ApiCallback instances from lambdas. The one-argument get keeps every default handler. The
 * overload taking ApiRequest.Parameters uses that object's desc as the message label and calls its
 * onFailed hook after the default error handling, so callers can reset their own state on a
 * failure while the defaults still show toasts.
 */
package com.gz1918.gamecp.common.net.http_api

import android.text.TextUtils
import android.widget.Toast

import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.runOnMainDispatch

import okhttp3.Call
import java.io.InterruptedIOException

object ApiCallbackFactory {

    fun <T : BaseApiResponse> get(onResponse: (T) -> Unit): ApiCallback<T> {
        return object : ApiCallback<T> {
            override fun onResponse(response: T) {
                onResponse.invoke(response)
            }
        }
    }

    fun <T : BaseApiResponse> get(requestParam: ApiRequest.Parameters<T>, onResponse: (T) -> Unit): ApiCallback<T> {
        return object : ApiCallback<T> {
            override fun desc(): String {
                return requestParam.desc
            }

            override fun onFailure(call: Call, e: Exception) {
                super.onFailure(call, e)
                // A timeout is handled by onTimeout, which decides whether onFailed runs.
                if (!(e is InterruptedIOException && e.message == "timeout")) requestParam.onFailed?.invoke()
            }

            override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                super.onInvalidResponse(call, code, msg, subMsg)
                requestParam.onFailed?.invoke()
            }

            override fun onTimeout() {
                super.onTimeout()
                // onFailed runs when no onTimeout hook is set, or when the hook's call yields
                // null; a hook returning a non-null value suppresses onFailed.
                if (requestParam.onTimeout?.invoke()==null) requestParam.onFailed?.invoke()
            }

            override fun onResponse(response: T) {
                // A nonzero subCode with a non-empty subMsg only adds a toast; the response is
                // still passed on.
                if (response.subCode != 0 && !TextUtils.isEmpty(response.subMsg)) {
                    runOnMainDispatch {
                        Toast.makeText(
                            CPApplication.INSTANCE!!,
                            "${desc()}: ${response.subMsg}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                onResponse.invoke(response)
            }
        }
    }
}
