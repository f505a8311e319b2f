/*
 * Startup screen that waits for both a fixed delay and the cached-login attempt before choosing
 * where to go. Each of these callbacks calls checkEnd, which acts only once loaded and
 * cacheLoginDone are both set. On success it marks the user logged in, opens the home page and
 * hides the loading view a second later. On failure it only hides the loading view. The activity
 * also handles LogoutEvent: it calls the logout API, clears the account on a worker thread and may
 * relaunch itself.
 */
package com.gz1918.gamecp.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.event.LogoutEvent
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.threadExecuteSuspendAndUICallback
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.service.ServiceFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * APP启动入口
 * 1. 用户已登陆，缓存自动登陆
 *      1.1 提交使用token接口，加载显示
 *      1.2 缓存登陆失败，显示登录入口
 *      1.3 缓存登陆成功，进入首页
 * 2. 用户未登录，通过登录入口进入LoginActivity
 */

class LoadingActivity : BaseActivity() {
    private val loadingTime = 2000L

    private var beingLogout: Boolean = false

    override var TAG = "LoadingActivity"
    private var loaded = false
    /**
     * Holds the result of CachedLoginModule.tryLogin, which is null when another attempt was
     * already running.
     */
    private var competeCacheLogin: Boolean? = null
    private var cacheLoginDone = false

    companion object {
        var instance: LoadingActivity? = null

        fun restartLoadingActivity(context: Context) {
            Log.i("LoadingActivity", context.toString())
            context.startActivity(Intent(context, LoadingActivity::class.java).apply {
                // NEW_TASK allows a non-activity context to start it, and CLEAR_TOP drops
                // activities above an existing instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        // When not the root of its task, the activity closes before setting instance, starting the
        // login attempt or registering for events.
        if (!isTaskRoot) {
            finish()
            return
        }
        instance = this

        // Login runs off the main thread. Its callback stores the result and marks it done, then
        // calls checkEnd in case the delay has already passed.
        threadExecuteSuspendAndUICallback(block = CachedLoginModule::tryLogin, callback = {
            competeCacheLogin = it
            cacheLoginDone = true
            checkEnd()
        })
        // Keeps the loading view up for at least loadingTime (2000 ms), even when login finishes
        // sooner.
        postDelayMainExecute(loadingTime) {
            loaded = true
            checkEnd()
        }
        findViewById<TextView>(R.id.phone_login).setOnClickListener {
            jumpToLoginActivity(LoginActivity.ModePhoneLogin)
        }
        findViewById<TextView>(R.id.qq_login).setOnClickListener {
            jumpToLoginActivity(LoginActivity.ModeQQLogin)
        }
        findViewById<TextView>(R.id.wechat_login).setOnClickListener {
            jumpToLoginActivity(LoginActivity.ModeWechatLogin)
        }

        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        ComponentUtil.addSystemUi(
            window,
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        )
    }

    private fun checkEnd() {
        val loginSuccess: Boolean
        // Until both callbacks have run there is no result yet, so the next callback retries.
        if (!loaded || !cacheLoginDone) {
            return
        } else {
            // A null result is treated as success. For example, loaded=true, cacheLoginDone=true
            // and competeCacheLogin=null give loginSuccess=true.
            loginSuccess = competeCacheLogin ?: true
        }

        if (loginSuccess) {
            LoginRepository.setStatus(LoginRepository.LoginStatus.LOGINED)
            HomePageActivity.startActivityAfterLoginSuccess(this)
            // The loading view is hidden only 1000 ms after the home page is started.
            postDelayMainExecute(1000L) {
                endLoading()
            }
        } else {
            endLoading()
        }
    }

    private fun endLoading() {
        // Switches to normal status bar mode with a transparent bar, then hides the loading
        // container.
        ComponentUtil.normalStatusBarMode(window)
        window.statusBarColor = Color.TRANSPARENT
        val mLoadingContainer = findViewById<LinearLayout>(R.id.loading_container)
        hideView(mLoadingContainer)
    }

    private fun jumpToLoginActivity(mode: Int) {
        LoginActivity.startActivity(this, mode)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        // Status becomes LOGOUT as soon as the event arrives, before the account clearing started
        // by logout has finished.
        logout(event.context, event.restart)
        LoginRepository.setStatus(LoginRepository.LoginStatus.LOGOUT)
    }

    private fun logout(context: Context, isRestart: Boolean) {
        // Repeat LogoutEvents are ignored until the account logout callback clears beingLogout.
        if (beingLogout) {
            return
        }
        beingLogout = true
        // The server response is not read, and local account logout starts right after the
        // request.
        ApiRequest().path("/api2/user/logout").get()
        threadExecuteSuspendAndUICallback(block = ServiceFactory.accountService::logout, callback = {
            beingLogout = false
            if (isRestart) {
                // Only a logout that asks for a restart relaunches LoadingActivity, using the
                // event's context.
                restartLoadingActivity(context)
            }
        })
    }
}
