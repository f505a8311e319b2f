/*
 * Supplies the COS SDK with temporary session credentials fetched from the app's backend.
 * query_token sends a GET to auth_url through ApiRequest and keeps the response only when its code
 * equals ErrorCode.success. Any other code, or a transport failure, is logged and leaves the
 * result null. fetchNewCredentials is the base provider's hook for new credentials. It turns that
 * null into a QCloudClientException and otherwise copies the token fields into a
 * SessionQCloudCredentials.
 */
package com.gz1918.gamecp.service.file

import com.gz1918.gamecp.common.ErrorCode
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.orhanobut.logger.Logger
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.common.QCloudClientException
import okhttp3.Call

/**
 * 从业务后台获取 COS 上传所需的临时密钥
 */
class MyCredentialProvider : BasicLifecycleCredentialProvider() {
    private val TAG = "MyCredentialProvider"
    // 获取上传临时密钥的接口路径
    val auth_url = "/api2/file/gen_sign_url"

    /**
     * 向后台请求临时密钥信息，请求失败或返回错误码时为 null
     */
    private fun query_token(): UploaderBaseInfoResponse? {
        // resp is returned as it stands once get returns, so it is non-null only if onResponse ran
        // with a success code before then.
        var resp: UploaderBaseInfoResponse? = null
        ApiRequest().path(auth_url).get(object : ApiCallback<UploaderBaseInfoResponse> {
            override fun onResponse(response: UploaderBaseInfoResponse) {
                if (response.code == ErrorCode.success) {
                    Logger.d(TAG, "get upload auth info", "")
                    resp = response
                } else {
                    Logger.w(TAG, "get upload auth info response error code ${response.code} error message is ${response.msg}")
                }
            }
            override fun onFailure(call: Call, e: Exception) {
                Logger.e(TAG, "get upload auth info  exception ${e.message}")
                super.onFailure(call, e)
            }
        }, UploaderBaseInfoResponse::class.java, true)
        return resp
    }

    /**
     * 用后台下发的临时密钥构造会话凭证
     */
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        // A null result, whether from an error code or a failed request, reaches the caller as a
        // QCloudClientException rather than as empty keys.
        val response = query_token() ?: throw QCloudClientException("error when query server sessionToken")
        val tmpSecretId = response.token_info.tmpSecretId
        val tmpSecretKey = response.token_info.tmpSecretKey
        val sessionToken = response.token_info.sessionToken
        val expiredTime = response.token_info.expiredTime
        val beginTime = response.token_info.beginTime
        // The constructor takes beginTime before expiredTime, the reverse of their order in
        // UploaderTokenInfo.
        return SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, beginTime, expiredTime)
    }
}
