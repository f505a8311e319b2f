/*
 * Restores a saved login: tryLogin reloads the stored token and, when it holds a nonzero uid and a
 * non-empty token, cachedTokenLogin checks it with the server and saves any replacement uid and
 * token the server returns.
 */
package com.gz1918.gamecp.login

import android.text.TextUtils
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.account.TokenInfoEntry

/**
 * 自动使用缓存登录
 */

object CachedLoginModule {
    private var TAG = "CachedLoginModule"
    private var logining = false

    /**
     * Returns null while an earlier call is still running. Otherwise it returns true only when a
     * token was found and the server answered the check; with no usable cached token it returns
     * false.
     */
    suspend fun tryLogin(): Boolean? {
        if (logining) {
            return null
        }
        logining = true
        ServiceFactory.accountService.reloadTokenFromDb()
        var loginSuccess = false
        val tokenModel = ServiceFactory.accountService.currentTokenInfo
        if (tokenModel != null && tokenModel.uid != 0L && !TextUtils.isEmpty(tokenModel.token)) {
            Log.d(TAG, "cached login: " + tokenModel.uid)
            loginSuccess = cachedTokenLogin(tokenModel)
        }
        logining = false
        return loginSuccess
    }


    private suspend fun cachedTokenLogin(token: TokenInfoEntry): Boolean {
        var resp: TokenLoginResponse? = null
        // 同步请求，结果在回调中写入
        ApiRequest().notPostToUI().path("/api2/user/check/token").post(TokenLoginResponse::class.java, true) {
            resp = it
        }
        val loginResponse = resp
        if (loginResponse != null) {
            val uid = loginResponse.uidLong()
            if (uid != 0L && !TextUtils.isEmpty(loginResponse.token)) {
                ServiceFactory.accountService.setAccountToken(uid, loginResponse.token)
            }
            // Any non-null response counts as success, even when its uid is 0 or its token is
            // empty and nothing is stored.
            return true
        }
        return false
    }

}
