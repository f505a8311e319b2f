/*
 * Runs a real-person verification for the current uid and reports the outcome through one Boolean
 * callback. rpVerify initialises the SDK through initRpSdk and requests storage and camera
 * permissions. It then gets a token from getVerifyToken, which serves it from a per-uid cache or
 * fetches it from the server. The token starts the SDK. A pass result leads to comfirmVerify,
 * which tells the server and updates the locally held verification state, and any other result or
 * failure along the way completes with false.
 */
package com.gz1918.gamecp.common

import android.Manifest
import android.widget.Toast
import com.alibaba.security.rp.RPSDK
import com.google.common.cache.CacheBuilder
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.service.ServiceFactory
import java.util.concurrent.TimeUnit

private const val TAG = "rp_verify"

/**
 * This state is shared across calls and moves off NotInit only once, so a failed initialisation is
 * not retried while the process lives.
 */
private var rpSdkInitState = SdkInitState.NotInit

/**
 * Tokens are keyed by uid and expire an hour after being written, so a retry within that hour
 * reuses the token without a request.
 */
private val tokenCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build<Long, String>()

fun rpVerify(activity: BaseActivity, complete: (Boolean) -> Unit) {

    threadExecuteSuspendAndUICallback(
            block = { initRpSdk() },
            callback = { success ->
                if (!success) {
                    Toast.makeText(activity, "当前系统不支持", Toast.LENGTH_LONG).show()
                    complete(false)
                } else {
                    val permissions = arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)

                    activity.requestPermissions(permissions) {
                        getVerifyToken { token ->
                            if (token == null) {
                                complete(false)
                            } else {
                                RPSDK.start(token, activity,
                                        RPSDK.RPCompletedListener { audit, _, _ ->
                                            when (audit) {
                                                RPSDK.AUDIT.AUDIT_PASS -> {
                                                    comfirmVerify {
                                                        complete(it)
                                                    }
                                                }
                                                else -> {
                                                    // Every audit result except AUDIT_PASS completes
                                                    // with false and is logged.
                                                    complete(false)
                                                    Log.e(TAG, "verify error $audit")
                                                }
                                            }
                                        }
                                )
                            }
                        }
                    }
                }
            })
}

private fun initRpSdk(): Boolean {
    when (rpSdkInitState) {
        SdkInitState.InitOk -> {
            return true
        }
        SdkInitState.InitFail -> {
            return false
        }
        SdkInitState.NotInit -> {
            Log.i(TAG, "init rp sdk")

            // The state is set to InitOk before initialize runs. An exception turns it into
            // InitFail, which the check below then reports as false.
            rpSdkInitState = SdkInitState.InitOk
            try {
                RPSDK.initialize(CPApplication.INSTANCE)
            } catch (e: Exception) {
                Log.i(TAG, "init rp sdk $e")
                rpSdkInitState = SdkInitState.InitFail
            }

            // 确认是否初始化成功
            if (rpSdkInitState != SdkInitState.InitOk) {
                return false
            }

            return true
        }
    }
}

/**
 * 向服务器请求认证token.
 */
private fun getVerifyToken(complete: (String?) -> Unit) {

    // This throws if getMyUid returns null, before any cache lookup or request.
    val cacheKey = ServiceFactory.accountService.getMyUid()!!

    val token = tokenCache.getIfPresent(cacheKey)

    if (token != null) {
        complete(token)
        return
    }

    ApiRequest()
            .path("/api2/user/rp_verify")
            .post(ApiRequest.Parameters(
                    clazz = RPVerifyToken::class.java,
                    desc = "认证token",
                    onFailed = { complete(null) }
            ), { result ->
                tokenCache.put(cacheKey, result.token)
                // The cache is filled before completing, so the next call within the hour returns
                // early above.
                complete(result.token)
            })
}

/**
 * 确认认证结果.
 */
private fun comfirmVerify(complete: (Boolean) -> Unit) {
    ApiRequest().path("/api2/user/confirm_verify")
            .post(ApiRequest.Parameters(
                    clazz = BaseApiResponse::class.java,
                    desc = "确认认证结果",
                    onFailed = { complete(false) }
            ), { _ ->
                // 删除service本地缓存的信息
                ServiceFactory.userService.delVerifyState(ServiceFactory.accountService.getMyUid()!!)
                // 立即更新本地账号的认证状态
                ServiceFactory.accountService.getMyUserInfo().u_base_info.realname_verified = 1
                // True is reported only after the server confirms and the local state is updated.
                // A request failure reports false through onFailed.
                complete(true)
            })
}
