/*
 * Collects a new user's nickname, sex, birthday and optional avatar, submits them, and then opens
 * the home page. onCreate wires the views and prefills them from LoginRepository's third-party
 * info, which is cleared right away so it is used only once. Every edit is written into the one
 * RegisterArg the activity holds, and Gson sends that object as JSON in a PUT request. If a local
 * avatar file was picked, it is uploaded first and its download URL becomes small_avatar. Going
 * back logs the user out instead of returning to the previous screen.
 */
package com.gz1918.gamecp.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.displayView
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseTextWatcher
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.album.AlbumSelectorParameter
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.service.EventService
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.file.ImageCompressQualityLevel
import com.gz1918.gamecp.service.file.UploaderListener
import com.gz1918.gamecp.service.user.SEX_FEMALE
import com.gz1918.gamecp.service.user.SEX_MALE
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class RegisterUserInfoActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, RegisterUserInfoActivity::class.java))
        }

        data class RegisterArg(var nick: String,
                               var sex: Int,
                               var birthday: String,
                               @SerializedName("small_avatar") var avatarUri: String? = null,
                               @Transient var avatarPath: String? = null)
    }

    override var TAG = "RegisterInfo"

    /**
     * Read once when the activity is built. The !! throws if no uid is stored, so this screen must
     * only be started after login.
     */
    private val myUid = ServiceFactory.accountService.getMyUid()!!
    private lateinit var avatarView: SimpleDraweeView
    private lateinit var completeBtn: TextView
    private lateinit var clearBtn: View
    private lateinit var sexGroup: RadioGroup
    private lateinit var editText: EditText
    private lateinit var registerArg: RegisterArg
    // 1 = male, 2 = female
    private var selectedSex: Int = SEX_MALE
        set(value) {
            // The early return makes re-selecting the current sex a no-op. This setter writes to
            // registerArg, so no radio change may happen before registerArg is assigned in
            // onCreate.
            if (field == value) return
            field = value
            registerArg.sex = value
            // Only swap the default avatar when the user has no avatar of their own
            if (TextUtils.isEmpty(registerArg.avatarPath)) {
                if (TextUtils.isEmpty(registerArg.avatarUri)) {
                    avatarView.setActualImageResource(if (value == SEX_MALE) R.drawable.ic_default_male else R.drawable.ic_default_female)
                }
            }
        }

    private fun setNick(nick: String) {
        editText.setText(nick)
        registerArg.nick = nick
    }

    private fun setAvatarPath(path: String) {
        avatarView.setImageURI("file://" + path)
        registerArg.avatarPath = path
    }

    private fun setAvatarUri(uri: String) {
        avatarView.setImageURI(uri)
        // A remote avatar URL is sent as-is unless a local pick later replaces it through an
        // upload.
        registerArg.avatarUri = uri
    }

    private fun setBirthday(birth: String) {
        val birthdayView = findViewById<TextView>(R.id.birthday)
        birthdayView.text = birth
        registerArg.birthday = birth
    }

    private fun setGender(gender: Int) {
        // check fires the sex_group listener, and that listener is what updates selectedSex and
        // therefore registerArg.sex.
        sexGroup.check(if (gender == SEX_FEMALE) R.id.picker_female else R.id.picker_male)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        editText = findViewById(R.id.txt_nick)
        avatarView = findViewById(R.id.img_header)
        completeBtn = findViewById(R.id.complete_btn)
        clearBtn = findViewById(R.id.clear_nick)
        sexGroup = findViewById(R.id.sex_group)
        avatarView.setOnClickListener {
            selectAlbumForResult(AlbumSelectorParameter(maxSelectableImages = 1)) {
                try {
                    // An empty selection or a null path throws here. It is caught and logged, and
                    // the previous avatar stays.
                    this.setAvatarPath(it[0].path!!)
                } catch (e: Exception) {
                    Log.e(TAG, "select album exception: $e")
                }
            }
        }
        editText.addTextChangedListener(object: BaseTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A whitespace-only nick counts as empty. For example, "  " trims to "", which
                // disables completion and hides the clear button.
                val isValid = s != null && s.trim().isNotEmpty()
                completeBtn.isEnabled = isValid
                displayView(clearBtn, isValid)
            }

        })
        // Returns true, consuming the action, only when a key event with ENTER is present; other
        // editor actions return false.
        editText.setOnEditorActionListener { _, _, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }
        sexGroup.setOnCheckedChangeListener { _, id ->
            selectedSex = if (id == R.id.picker_female) SEX_FEMALE else SEX_MALE
        }
        clearBtn.setOnClickListener {
            editText.setText("")
        }
        findViewById<View>(R.id.complete_btn).setOnClickListener {
            registerUserInfo()
        }
        findViewById<View>(R.id.back).setOnClickListener {
            EventService.logout(this)
        }

        // Must run before the prefill setters and before any radio change, because they all write
        // into registerArg. The default birthday matches the picker's default date.
        registerArg = RegisterArg("", SEX_MALE, "2000-01-01")

        val thirdPartyInfo = LoginRepository.thirdPartInfo
        if (thirdPartyInfo != null) {
            setNick(thirdPartyInfo.name)
            setGender(thirdPartyInfo.genderInt())
            setAvatarUri(thirdPartyInfo.iconurl)
        } else {
            // With no prefill the nick starts empty, so there is nothing to clear.
            hideView(clearBtn)
        }
        // Cleared so that a later start of this screen does not prefill again.
        LoginRepository.thirdPartInfo = null

        findViewById<FrameLayout>(R.id.birthday_container).setOnClickListener {
            initPicker()
        }
    }

    /**
     * pick date
     */
    private fun initPicker() {
        // Calendar months are zero-based, so 0 means January. The range runs from 1919-01-01 to
        // today, which rules out future birthdays.
        val maxDate = Calendar.getInstance()
        val defaultDate = Calendar.getInstance()
        defaultDate.set(2000, 0 ,1)
        val minDate = Calendar.getInstance()
        minDate.set(1919, 0, 1)
        TimePickerBuilder(this, object: OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // Produces the same shape as the default value, for example 2000-01-01.
                val s = SimpleDateFormat("yyyy-MM-dd").format(date)
                setBirthday(s)
            }
        })
            .setDate(defaultDate)
            .setRangDate(minDate, maxDate)
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build().show()
    }

    /**
     * super is not called, so back never just finishes this screen; it logs out instead.
     */
    override fun onBackPressed() {
        EventService.logout(this)
    }

    private fun registerUserInfo() {
        // A local avatar is uploaded before registering, and its download URL overwrites
        // avatarUri. If the upload fails, only the dialog is dismissed and no request is sent.
        registerArg.avatarPath?.let {
            ServiceFactory.uploaderService.uploadImg(it, object : UploaderListener {
                override fun onSuccess(downloadUrl: String) {
                    registerArg.avatarUri = downloadUrl
                    realRegisterUserInfo()
                }

                override fun onFail(code: Int, error_msg: String) {
                    Log.e(TAG, "upload avatar failed: $code $error_msg")
                    runOnUiThread { DialogHelper.dismissBlockProgressDlg() }
                }

                override fun onProgress(current: Long, total: Long) {
                }
            }, level = ImageCompressQualityLevel.Middle)
        } ?: let {
            realRegisterUserInfo()
        }
        // The blocking dialog is shown after starting the upload or request and is dismissed in
        // the request's finally callback, or when the avatar upload fails.
        DialogHelper.showBlockProgressDlg(this)
    }

    private fun realRegisterUserInfo() {
        // The nick is taken from the field at send time and trimmed, so anything the user typed
        // overrides the prefilled name.
        registerArg.nick = editText.text.toString().trim()
        // u_base_info carries registerArg as JSON. Gson leaves out small_avatar by default when it
        // is null.
        ApiRequest()
                .path("/api2/user/user/$myUid")
                .addParam("u_base_info", Gson().toJson(registerArg))
                .PUT(ApiRequest.Parameters(BaseApiResponse::class.java,
                    desc = "注册用户信息", onFailed = { DialogHelper.dismissBlockProgressDlg() })) {
                    // 注册成功
                    DialogHelper.dismissBlockProgressDlg()
                    // Runs only on success, after the blocking dialog is dismissed.
                    HomePageActivity.startActivityAfterLoginSuccess(this)
                }
    }
}
