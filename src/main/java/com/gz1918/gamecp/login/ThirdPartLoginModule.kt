/*
 * Runs a third-party sign-in in two steps: the Umeng SDK fetches the user's WeChat or QQ profile,
 * then the profile's uid is posted to the app server's quick-login endpoint. The reply's sub code
 * picks the next LoginRepository status. Results reach callers only through LoginRepository's
 * status and thirdPartInfo, never as return values. login must be called first, and loginAppServer
 * runs only from the SDK's completion callback.
 */
package com.gz1918.gamecp.login

import com.google.gson.Gson
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.threadExecuteSuspendAndUICallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.login.LoginRepository.LoginStatus
import com.gz1918.gamecp.service.ServiceFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class ThirdPartLoginModule(private val activity: BaseActivity) {
    private val TAG = "ThirdPartLogin"
    /**
     * Only WeChat and QQ are mapped, so getValue in loginAppServer throws NoSuchElementException
     * for any other platform.
     */
    private val platformMap = mapOf(
        Pair(SHARE_MEDIA.WEIXIN, "weixin"),
        Pair(SHARE_MEDIA.QQ, "qq")
    )

    fun login(platform: SHARE_MEDIA) {
        Log.d(TAG, "login from $platform")
        val umengApi = UMShareAPI.get(activity)
        // Both cancellation and SDK errors set CANCEL, so observers cannot tell them apart.
        val umAuthListener = object: UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                Log.d(TAG, "$platform: $data")
                loginAppServer(platform, data)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                Log.w(TAG, "cancel umeng login $platform: $action")
                LoginRepository.setStatus(LoginStatus.CANCEL)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                Log.e(TAG, "umeng login $platform error: $action, $t")
                LoginRepository.setStatus(LoginStatus.CANCEL)
            }

            override fun onStart(platform: SHARE_MEDIA) {
            }
        }
        umengApi.getPlatformInfo(activity, platform, umAuthListener)
    }

    private fun loginAppServer(platform: SHARE_MEDIA, data: MutableMap<String, String>) {
        // Round-tripping the profile map through JSON fills ThirdPartInfo's fields from map keys
        // with matching names, and keys with no matching field are dropped.
        val gson = Gson()
        val json = gson.toJson(data)
        val info = gson.fromJson(json, ThirdPartInfo::class.java)
        info.platform = platformMap.getValue(platform)
        LoginRepository.thirdPartInfo = info
        Log.d(TAG, LoginRepository.thirdPartInfo.toString())
        ApiRequest().apply {
            path("/api2/user/quick/login")
            withoutToken()
            // getValue throws if the profile has no "uid" key, and the same uid is sent as both
            // unique_id and open_id.
            addParam("unique_id", data.getValue("uid"))
            addParam("open_id", data.getValue("uid"))
            addParam("platform", info.platform)
        }.post(ApiRequest.Parameters(ThirdPartLoginResponse::class.java,
                onFailed = { LoginRepository.setStatus(LoginStatus.LOGIN_ERROR) })) { resp ->
            when (resp.subCode) {
                THIRD_PART_LOGIN_SUB_CODE_SUCCESS -> {
                    // The token is saved on a background thread before the status changes, so
                    // observers of LOGINED or NEED_REGISTER_INFO find it already stored.
                    threadExecuteSuspendAndUICallback(block = {
                        ServiceFactory.accountService.setAccountToken(resp.uidLong(), resp.token)
                    }) {
                        // A true first flag sends the user to fill in registration info before
                        // entering.
                        if (resp.first) {
                            LoginRepository.setStatus(LoginStatus.NEED_REGISTER_INFO)
                        } else {
                            LoginRepository.setStatus(LoginStatus.LOGINED)
                        }
                    }
                }
                // Both bind-phone sub codes lead to NEED_BIND, which is assigned to status
                // directly rather than through setStatus.
                THIRD_PART_LOGIN_SUB_CODE_BIND_PHONE -> {
                    LoginRepository.status.value = LoginStatus.NEED_BIND
                }
                THIRD_PART_LOGIN_SUB_CODE_OLD_BIND_PHONE -> {
                    LoginRepository.status.value = LoginStatus.NEED_BIND
                }
                else -> {
                    Log.w(TAG, "sub code {${resp.subCode}} does not be processed")
                    LoginRepository.setStatus(LoginStatus.LOGIN_ERROR)
                }
            }
        }
    }
}
