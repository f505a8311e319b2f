/*
 * Runs a phone login and phone-bind screen: phone, code and privacy inputs feed MediatorLiveData
 * that enable the login button and set the colour and enabled state of the fetch-code button.
 * fetchVerificationCode requests an SMS and starts a one-second countdown on a Handler. The
 * restWaitingSeconds setter turns each tick into waitingNextVerificationCode, which drives the
 * fetch-code button's text and state. clickLogin picks login or bind by mode. Both post a request,
 * use logining as a re-entry guard, and publish their outcome through LoginRepository's status,
 * with LiveData updates wrapped in runOnMainDispatch.
 */
package com.gz1918.gamecp.login

import android.app.Application
import android.os.Handler
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.runOnMainDispatch
import com.gz1918.gamecp.common.validPhoneNumber
import com.gz1918.gamecp.common.validVerificationCode
import com.gz1918.gamecp.component.WebViewActivity
import com.gz1918.gamecp.service.ServiceFactory
import kotlinx.coroutines.CoroutineScope

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    internal val TAG = "LoginViewModel"

    lateinit var scope: CoroutineScope
    val loginStatus: LiveData<LoginRepository.LoginStatus> = LoginRepository.status
    val phoneNumber = MutableLiveData<String>()
    val verificationCode = MutableLiveData<String>()
    /**
     * Starts checked, so at first only a valid phone number and code gate loginBtnEnable.
     */
    val privacyCheck = MutableLiveData<Boolean>().apply { value = true }
    val loginBtnText = MutableLiveData<String>()

    private val colorGray: Int
    private val colorBlue: Int
    private val colorRed: Int

    /**
     * Every source recomputes the same three-way conjunction, so a change to any one input
     * re-checks all three. For example, a valid phone and code with the privacy box unchecked
     * gives false.
     */
    val loginBtnEnable: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(phoneNumber) {
            value = validPhoneNumber(phoneNumber.value) && validVerificationCode(verificationCode.value) &&
                    privacyCheck.value == true
        }

        addSource(verificationCode) {
            value = validVerificationCode(verificationCode.value) && validPhoneNumber(phoneNumber.value) &&
                    privacyCheck.value == true
        }

        addSource(privacyCheck) {
            value = privacyCheck.value == true && validPhoneNumber(phoneNumber.value) &&
                    validVerificationCode(verificationCode.value)
        }
    }

    /**
     * A mode of ModePhoneLogin logs in. Any other value binds, and the setter keeps the button
     * text in step with the mode.
     */
    var mode = LoginActivity.ModePhoneLogin
        set(value) {
            field = value
            if (value == LoginActivity.ModePhoneLogin)
                loginBtnText.value = "登 录"
            else
                loginBtnText.value = "绑 定"
        }

    private val waitingNextVerificationCode = MutableLiveData<Boolean>()
    /**
     * Any assignment, including the 0 in init, also sets waitingNextVerificationCode to value !=
     * 0. So 60 gives true and 0 gives false, and the flag is never left null for the !! in
     * restWaitingCounter.
     */
    private var restWaitingSeconds: Int = 0
        set(value) {
            Log.v(TAG, "rest waiting ${value}s")
            field = value
            waitingNextVerificationCode.value = value != 0
        }
    /**
     * The field is written before the flag is set, so the mapped text reads the new count.
     * setValue dispatches even when the flag stays true, so the text steps through 60s, 59s and so
     * on down to 1s.
     */
    val verificationCodeBtnText: LiveData<String> = Transformations.map(waitingNextVerificationCode) {
        if (it == true) "${restWaitingSeconds}s"
        else "获取验证码"
    }
    val canFetchVerificationCode = MutableLiveData<Boolean>()
    val verificationCodeColor = MutableLiveData<Int>()
    private val totalWaitingSeconds = 60

    /**
     * The no-argument Handler posts to the looper of the thread that builds this view model.
     */
    private var handler = Handler()

    /**
     * Its own value is never set; observing it keeps both sources active so
     * getVerificationBtnStatus runs on each change.
     */
    val verificationCodeStatus = MediatorLiveData<Any>()

    init {
        LoginRepository.setStatus(LoginRepository.LoginStatus.LOGOUT)
        restWaitingSeconds = 0
        // Mediator sources are only observed once verificationCodeStatus has an active observer,
        // which cannot happen before init returns, so the colours below are assigned by then.
        verificationCodeStatus.addSource(waitingNextVerificationCode) { getVerificationBtnStatus() }
        verificationCodeStatus.addSource(phoneNumber) { getVerificationBtnStatus() }
        colorGray = application.resources.getColor(R.color.btn_gray)
        colorBlue = application.resources.getColor(R.color.label_blue)
        colorRed = application.resources.getColor(R.color.btnRed)
    }

    /**
     * The waiting branch comes first, so during a countdown the button stays red and disabled even
     * for a valid number. Outside a countdown, a valid number gives blue and enabled, and anything
     * else gives gray and disabled.
     */
    private fun getVerificationBtnStatus() {
        when {
            waitingNextVerificationCode.value == true -> {
                verificationCodeColor.value = colorRed
                canFetchVerificationCode.value = false
            }
            validPhoneNumber(phoneNumber.value) -> {
                verificationCodeColor.value = colorBlue
                canFetchVerificationCode.value = true
            }
            else -> {
                verificationCodeColor.value = colorGray
                canFetchVerificationCode.value = false
            }
        }
        Log.v(TAG, "${verificationCodeColor.value}, ${canFetchVerificationCode.value}")
    }

    // Counts down once per second until the next code may be requested
    private var restWaitingCounter: Runnable = object : Runnable { override fun run() {
        // From 60, ticks run 59, 58 and on to 0. At 0 the setter clears the flag, so no further
        // tick is posted, about 60 seconds after the start.
        restWaitingSeconds = restWaitingSeconds - 1
        if (waitingNextVerificationCode.value!!) {
            handler.postDelayed(this, 1000)
        }
    } }

    internal fun stopWaitingCounter() {
        // The pending tick is removed before zeroing, so a queued run cannot decrement past 0.
        // Zeroing clears the flag and restores the button text.
        handler.removeCallbacks(restWaitingCounter)
        restWaitingSeconds = 0
    }

    fun fetchVerificationCode() {
        Log.d(TAG, "fetchVerificationCode")
        // An invalid number only reports INVALID_PHONE; no request is sent and no countdown
        // starts.
        if (!validPhoneNumber(phoneNumber.value)) {
            LoginRepository.setStatus(LoginRepository.LoginStatus.INVALID_PHONE)
            return
        }
        ApiRequest().path("/api2/user/send_sms")
                .addParam("phone_num", phoneNumber.value!!)
                .withoutToken()
                .get()
        // The countdown starts as soon as the request is issued, whatever its result. Setting 60
        // raises the waiting flag, which disables the fetch-code button.
        restWaitingSeconds = totalWaitingSeconds
        handler.postDelayed(restWaitingCounter, 1000)
    }

    fun clickLogin() {
        if (mode == LoginActivity.ModePhoneLogin) {
            login()
        } else {
            bind()
        }
    }

    /**
     * Shared by login and bind, so a second click while either request is in flight returns at
     * once. Each response or failure path resets it.
     */
    internal var logining = false
    private fun login() {
        if (logining) return
        Log.i(TAG, "login with {$phoneNumber, $verificationCode}")
        logining = true
        ApiRequest()
                .path("/api2/user/sms_code/login")
                .addParam("phone_num", phoneNumber.value!!)
                .addParam("code", verificationCode.value!!)
                .withoutToken()
                .notPostToUI()
                .post(
                        ApiRequest.Parameters(PhoneLoginResponse::class.java, false,
                                "手机登录", onFailed = {
                            runOnMainDispatch {
                                LoginRepository.setStatus(LoginRepository.LoginStatus.LOGIN_ERROR)
                                logining = false
                            }
                        }),
                        { response ->
                            ServiceFactory.accountService.setAccountToken(response.uidLong(), response.token)
                            runOnMainDispatch {
                                stopWaitingCounter()
                                logining = false
                                // A response with first set routes to NEED_REGISTER_INFO instead
                                // of LOGINED.
                                if (response.first) {
                                    LoginRepository.setStatus(LoginRepository.LoginStatus.NEED_REGISTER_INFO)
                                } else {
                                    LoginRepository.setStatus(LoginRepository.LoginStatus.LOGINED)
                                }
                            }
                        }
                )
    }

    private fun bind() {
        if (logining) return
        Log.i(TAG, "bind phone with {$phoneNumber, $verificationCode}")
        logining = true
        // bind requires LoginRepository.thirdPartInfo to be set beforehand. Its uid is sent as
        // both unique_id and open_id.
        val thirdPartInfo = LoginRepository.thirdPartInfo!!
        ApiRequest()
                .path("/api2/user/quick/login")
                .addParam("phone_num", phoneNumber.value!!)
                .addParam("code", verificationCode.value!!)
                .addParam("unique_id", thirdPartInfo.uid)
                .addParam("open_id", thirdPartInfo.uid)
                .addParam("platform", thirdPartInfo.platform)
                .withoutToken()
                .notPostToUI()
                .post(ApiRequest.Parameters(ThirdPartLoginResponse::class.java, false,
                        "绑定手机", onFailed = {
                    runOnMainDispatch {
                        LoginRepository.setStatus(LoginRepository.LoginStatus.LOGIN_ERROR)
                        logining = false
                    }
                })) { response ->
                    runOnMainDispatch { logining = false }
                    when (response.subCode) {
                        // Only the success sub code stores a token and stops the countdown.
                        THIRD_PART_LOGIN_SUB_CODE_SUCCESS -> {
                            ServiceFactory.accountService.setAccountToken(
                                    response.uidLong(),
                                    response.token
                            )
                            runOnMainDispatch {
                                stopWaitingCounter()
                                if (response.first) {
                                    LoginRepository.setStatus(LoginRepository.LoginStatus.NEED_REGISTER_INFO)
                                } else {
                                    LoginRepository.setStatus(LoginRepository.LoginStatus.LOGINED)
                                }
                            }
                        }
                        // Sub code 13200 maps to PHONE_BIND. Other non-zero codes are logged and
                        // end as LOGIN_ERROR.
                        THIRD_PART_LOGIN_SUB_CODE_PHONE_BIND -> {
                            runOnMainDispatch {
                                LoginRepository.status.value = LoginRepository.LoginStatus.PHONE_BIND
                            }
                        }
                        else -> {
                            Log.w(TAG, "no process for subCode ${response.subCode}")
                            runOnMainDispatch { LoginRepository.setStatus(LoginRepository.LoginStatus.LOGIN_ERROR) }
                        }
                    }
                }
    }

    /**
     * Takes a View so it can serve as a click handler; the view's context starts the policy page.
     */
    fun onPrivacy(view: View) {
        WebViewActivity.startActivity(
                view.context,
                "http://www.app-portal.example/privacypolicy.html",
                "用户协议"
        )
    }
}
