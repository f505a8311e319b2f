/*
 * Requests a signed URL from the moments endpoint with a POST and hands back the parsed
 * SignUrlResponse, or null.
 */
package com.gz1918.gamecp.service.file

import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.orhanobut.logger.Logger
import okhttp3.Call

object SignUriRequest {

    private var TAG = "SignUriRequest"
    private var sign_url = "/api2/moments/gen_sign_url"

    /**
     * 获取签名uri
     * 请求失败或返回无效结果时为null
     */
    fun querySignUri(): SignUrlResponse? {
        // Unlike query_token, onResponse stores the response without checking its code, so callers
        // must check code themselves; onFailure and onInvalidResponse both leave resp null.
        var resp: SignUrlResponse? = null
        ApiRequest().path(sign_url).post(
            object : ApiCallback<SignUrlResponse> {
                override fun onResponse(response: SignUrlResponse) {
                    resp = response
                    Logger.d(TAG, "query sign uri success ${response.code}")
                }

                override fun onFailure(call: Call, e: Exception) {
                    super.onFailure(call, e)
                    Logger.d(TAG, "query sign uri failed ${e.message}")
                }

                override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
                    super.onInvalidResponse(call, code, msg, subMsg)
                    Logger.d(TAG, "query sign uri result code $code")
                }

            },
            SignUrlResponse::class.java, true
        )
        // The value is read as soon as post returns, so it reflects only callbacks that ran before
        // that point.
        return resp
    }
}
