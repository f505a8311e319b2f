/*
 * Runs the login screen: the mode extra chooses phone login or starts QQ or WeChat login through
 * ThirdPartLoginModule, and a LoginViewModel is bound to the layout. Shared state flows back
 * through the view model's loginStatus, whose observer navigates, shows toasts or reveals the
 * phone form when a third-party account needs a phone bound. A blocking progress is shown when
 * login starts and hidden by the next status other than LOGOUT. onActivityResult hands results to
 * UMShareAPI so the third-party SDK can finish its authorization.
 */
package com.gz1918.gamecp.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseCoroutineActivity
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.ActivityLoginBinding
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.service.EventService
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class LoginActivity : BaseCoroutineActivity() {

    override var TAG: String = "LoginActivity"
    /**
     * Built at field initialization, before onCreate runs, with this activity as its host.
     */
    private val thirdPartLoginModule = ThirdPartLoginModule(this)

    private lateinit var binding: ActivityLoginBinding


    companion object {
        const val ModePhoneLogin = 1
        const val ModeQQLogin = 2
        const val ModeWechatLogin = 3
        private const val EXTRA_MODE = "EXTRA_MODE"
        /**
         * Callers should pass one of the three mode constants; any other value falls into the
         * phone-form branch below but gets the bind title, because the title only checks for
         * ModePhoneLogin.
         */
        fun startActivity(context: Context, mode: Int) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(EXTRA_MODE, mode)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to phone login.
        val mode = intent.getIntExtra(EXTRA_MODE, ModePhoneLogin)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)

        initCustomBarView()
        // For example, mode 2 (QQ) gets the second title, since third-party flows may end in
        // NEED_BIND and the phone form then serves to bind.
        val title = if (mode == ModePhoneLogin) "手机号登录" else "绑定手机号"
        setCustomBarTitle(title)
        binding.lifecycleOwner = this

        val vm = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // The view model can outlive a recreated activity, so scope and mode are reassigned on
        // every onCreate.
        vm.scope = this
        vm.mode = mode

        vm.verificationCodeStatus.observe(binding.lifecycleOwner!!, Observer {
        })
        vm.loginStatus.observe(binding.lifecycleOwner!!, Observer {
            Log.i(TAG, "login status: $it")
            // Every status except LOGOUT clears the blocking progress started by the login button
            // or by third-party login.
            if (it != LoginRepository.LoginStatus.LOGOUT) {
                hideBlockProgress()
            }
            when (it) {
                LoginRepository.LoginStatus.LOGINED -> {
                    // finish() removes the login screen so Back does not return to it after
                    // navigating away.
                    jumpToHomePage()
                    finish()
                }
                LoginRepository.LoginStatus.LOGIN_ERROR -> {
                }
                LoginRepository.LoginStatus.NEED_REGISTER_INFO -> {
                    RegisterUserInfoActivity.startActivity(this)
                    finish()
                }
                LoginRepository.LoginStatus.NEED_BIND -> {
                    // Binding reuses the phone form and hides both third-party logos.
                    showView(findViewById(R.id.phone_login_container))
                    hideView(binding.qqLogo)
                    hideView(binding.wechatLogo)
                }
                LoginRepository.LoginStatus.PHONE_BIND -> {
                    showToast(this, "手机号已被其他账号绑定")
                }
                LoginRepository.LoginStatus.INVALID_PHONE -> {
                    showToast(this, "无效的手机号")
                }
                LoginRepository.LoginStatus.CANCEL -> {
                    // A cancelled third-party login is treated as a logout.
                    EventService.logout(this)
                }
                else -> {
                    Log.w(TAG, "no process for login status: $it")
                }
            }
        })
        // Assigned after the observers are attached, so the layout binds to a fully configured
        // view model.
        binding.viewModel = vm

        binding.fetchVfCodeBtn.setNonQuickClickListener {
            binding.viewModel?.fetchVerificationCode()
        }
        binding.loginBtn.setNonQuickClickListener {
            binding.viewModel?.clickLogin()
            // Progress stays until loginStatus emits a value other than LOGOUT.
            showBlockProgress()
        }

        when (mode) {
            ModeQQLogin -> {
                showView(findViewById(R.id.qq_logo))
                thirdPartLoginModule.login(SHARE_MEDIA.QQ)
                // Blocks input while the third-party login is in progress.
                showBlockProgress()
            }
            ModeWechatLogin -> {
                showView(findViewById(R.id.wechat_logo))
                thirdPartLoginModule.login(SHARE_MEDIA.WEIXIN)
                showBlockProgress()
            }
            else -> {
                // show PhoneLogin page
                showView(findViewById(R.id.phone_login_container))
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this call the Umeng SDK would not receive the result of the QQ or WeChat
        // authorization screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun jumpToHomePage() {
        HomePageActivity.startActivityAfterLoginSuccess(this)
    }

}
