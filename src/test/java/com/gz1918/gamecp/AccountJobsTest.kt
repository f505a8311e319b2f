/*
 * Runs the app's account flows end to end against the backend that AppTest starts on a loopback
 * port. Each test plants state, such as a stored token, a created or seeded user, a platform
 * profile for UMShareAPI or an audit outcome for RPSDK. It then launches LoadingActivity as the
 * launcher does and follows each screen the app starts. followLink drains Robolectric's
 * started-activity queue through started(), matches each intent with target() and builds the
 * screen with create(), which records its controller in screens. endProcess resets the static
 * hooks and tears those screens down, newest first.
 */
package com.gz1918.gamecp

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.security.rp.RPSDK
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.gz1918.gamecp.backend.Backend
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.CPCustomDialog
import com.gz1918.gamecp.component.album.SelectAlbumFileActivity
import com.gz1918.gamecp.debug.DebugActivity
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.home_page.WalletActivity
import com.gz1918.gamecp.login.LoadingActivity
import com.gz1918.gamecp.login.LoginActivity
import com.gz1918.gamecp.login.LoginRepository
import com.gz1918.gamecp.login.RegisterUserInfoActivity
import com.gz1918.gamecp.me.SettingActivity
import com.gz1918.gamecp.order.OrderDetailActivity
import com.gz1918.gamecp.order.OrdersActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.umeng.UMNotificationClickHandler
import com.gz1918.gamecp.session.ChatActivity
import com.gz1918.gamecp.third_part.MainSchemeActivity
import com.umeng.message.entity.UMessage
import com.umeng.socialize.UMShareAPI
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Start-up, login, profile on first login, logout, verification, links, debug host switch. */
class AccountJobsTest : AppTest() {

    /** The screens this test created: destroyed after it, as the process ends (they observe app-wide state). */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @After
    fun endProcess() {
        // The static hooks are reset so the next test starts with no platform profile, a
        // non-passing audit and no third-party login info.
        UMShareAPI.testPlatformInfo = null
        RPSDK.nextAudit = RPSDK.AUDIT.AUDIT_NOT
        LoginRepository.thirdPartInfo = null
        // Newest first, so a screen opened on top of another is torn down before the one beneath
        // it.
        for (c in screens.reversed()) {
            try {
                // If any step of the full lifecycle path throws, destroy alone is tried instead.
                c.pause().stop().destroy()
            } catch (e: RuntimeException) {
                // A failure here is swallowed so that one broken screen does not keep the
                // remaining controllers from being destroyed.
                try { c.destroy() } catch (ignored: RuntimeException) { }
            }
        }
    }

    /**
     * The controller is added to screens before setup() runs. A screen whose create or resume
     * throws is therefore still torn down in endProcess.
     */
    private fun <T : Activity> create(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get()

    /** Starts the app at its launcher (as AppTest.launch, the screen kept for the end of the test). */
    private fun launchApp(): LoadingActivity = create(LoadingActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

    /** [loading], once it shows the login entries (its loading view gone). */
    private fun loginEntries(loading: LoadingActivity): LoadingActivity {
        // The loading screen hides loading_container once it has decided to show the login entries
        // instead of going on.
        waitUntil("the login entries") {
            loading.findViewById<View>(R.id.loading_container).visibility != View.VISIBLE
        }
        // The same instance is returned, so callers can chain it straight from launchApp().
        return loading
    }

    /** The home page that the stored login of [uid] opens, once its websocket is logged in. */
    private fun homeOnline(uid: Long): HomePageActivity {
        // The launcher screen is not used again, but create() keeps it for teardown.
        launchApp()
        val home = followLink(HomePageActivity::class.java)
        // The home page can show before its websocket login finishes. Tests that later check
        // isOnline need this wait first.
        waitUntil("the websocket login") { backend.isOnline(uid) }
        return home
    }

    // ------------------------------------------------------------------ stored token

    @Test
    fun aStoredTokenTheBackendRefusesLeavesTheLoginEntries() {
        // The backend does not know this token, so the first authenticated call made at start-up
        // is refused.
        storeToken(100004L, "no-such-token")
        val loading = loginEntries(launchApp())
        // The first loading screen still reaches its login entries before the refusal starts a
        // second LoadingActivity.
        assertTrue(loading.findViewById<View>(R.id.phone_login).isShown)
        // the refusal (code 24) signs the stale token out: no home page, the loading screen again
        val next = followLink(LoadingActivity::class.java)
        // The stored token is cleared locally as well as left unused.
        assertNull(ServiceFactory.accountService.currentTokenInfo)
        waitUntil("the login entries again") {
            next.findViewById<View>(R.id.loading_container).visibility != View.VISIBLE
        }
        assertTrue(next.findViewById<View>(R.id.phone_login).isShown)
    }

    // ------------------------------------------------------------------ phone and SMS code

    @Test
    fun aKnownPhoneLogsInWithAnSmsCodeAndOpensTheHomePage() {
        // createUser yields the uid and a token. The token is unused here because the login goes
        // through the SMS code.
        val (uid, _) = backend.createUser("13900000002", "老用户")
        val login = openPhoneLogin()
        // After this returns, the backend has recorded the code, the code is typed and login_btn
        // is enabled.
        enterPhoneAndCode(login, "13900000002")
        click(login, R.id.login_btn)
        val home = followLink(HomePageActivity::class.java)
        // The uid the app now holds comes from the login reply, so it must equal the created
        // user's.
        assertEquals(uid.toLong(), ServiceFactory.accountService.getMyUid())
        waitUntil("the websocket login") { backend.isOnline(uid.toLong()) }
        assertTrue(home.findViewById<View>(R.id.navigation).isShown)
    }

    /**
     * The fetch button is checked through three states: disabled for a bad number, counting down
     * after a send, and re-enabled once the countdown ends.
     */
    @Test
    fun theCodeButtonCountsDownAndWrongInputTakesTheErrorPath() {
        val login = openPhoneLogin()
        val fetch = login.findViewById<TextView>(R.id.fetch_vf_code_btn)
        // a malformed phone number: no code is sent, the app says so
        typeText(login, R.id.phone_edit, "1390000")
        // performClick calls the listener even on a disabled view. The click below therefore
        // reaches the app's own phone check.
        assertFalse(fetch.isEnabled)
        click(login, R.id.fetch_vf_code_btn)
        waitUntil("the invalid-phone toast") { ShadowToast.getTextOfLatestToast() == "无效的手机号" }
        // No code was recorded for the seven-digit number, so nothing was sent.
        assertNull(backend.lastSmsCode("1390000"))

        // a second later (quicker taps are dropped) with a good number
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        typeText(login, R.id.phone_edit, "13900000003")
        waitUntil("the code button to be enabled") { fetch.isEnabled }
        click(login, R.id.fetch_vf_code_btn)
        waitUntil("the SMS code") { backend.lastSmsCode("13900000003") != null }
        // The button shows the countdown and stays disabled until it ends.
        waitUntil("the countdown") { fetch.text == "59s" }
        assertFalse(fetch.isEnabled)

        // a wrong code: the backend refuses it, the app stays on the login screen and may retry
        typeText(login, R.id.verification_code_edit, "000000".takeIf { it != backend.lastSmsCode("13900000003") } ?: "111111")
        // The code typed just before is "000000", or "111111" if the backend happened to send
        // "000000", so it never matches the real code.
        click(login, R.id.login_btn)
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("验证码错误") == true }
        // No screen was started by the refused login; earlier intents were drained by followLink.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(login.isFinishing)

        // a minute later the code may be fetched again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // Sixty seconds of looper time later, the button shows its original label again.
        waitUntil("the end of the countdown") { fetch.text == "获取验证码" }
        assertTrue(fetch.isEnabled)
        // The real code from the same send still logs in after the wrong attempt. A number with no
        // account goes on to the profile form.
        typeText(login, R.id.verification_code_edit, backend.lastSmsCode("13900000003")!!)
        click(login, R.id.login_btn)
        followLink(RegisterUserInfoActivity::class.java)
    }

    // ------------------------------------------------------------------ QQ / WeChat

    @Test
    fun aQqSignInWithoutAccountBindsAPhoneAndCompletesTheProfile() {
        // UMShareAPI hands this map to the app as the QQ profile. No account is bound to its uid,
        // so the app asks for a phone to bind.
        UMShareAPI.testPlatformInfo = mapOf("uid" to "qq-open-1", "name" to "企鹅用户", "gender" to "女",
            "iconurl" to "https://img.appfiles.example/qq1.png", "province" to "广东", "city" to "广州")
        val login = openLogin(R.id.qq_login)
        // In the bind form the QQ logo is hidden and the button label changes to the spaced bind
        // label.
        waitUntil("the bind form") { login.findViewById<View>(R.id.phone_login_container).isShown }
        assertFalse(login.findViewById<View>(R.id.qq_logo).isShown)
        assertEquals("绑 定", login.findViewById<TextView>(R.id.login_btn).text.toString())
        enterPhoneAndCode(login, "13900000031")
        click(login, R.id.login_btn)
        // The phone has no account yet, so the bind ends at the profile form.
        val register = followLink(RegisterUserInfoActivity::class.java)
        // the profile starts from the QQ profile
        assertEquals("企鹅用户", register.findViewById<EditText>(R.id.txt_nick).text.toString())
        // The profile's gender value selects the female radio button.
        assertTrue(register.findViewById<RadioButton>(R.id.picker_female).isChecked)
    }

    @Test
    fun aWechatAccountAlreadyBoundOpensTheHomePage() {
        // The WeChat open id is bound to this user's phone over HTTP first. Signing in with the
        // same uid then needs no bind form.
        val (uid, _) = backend.createUser("13900000032", "微信老用户")
        bindThirdParty("weixin", "wx-open-1", "13900000032")
        UMShareAPI.testPlatformInfo = mapOf("uid" to "wx-open-1", "name" to "x", "gender" to "男",
            "iconurl" to "", "province" to "", "city" to "")
        openLogin(R.id.wechat_login)
        followLink(HomePageActivity::class.java)
        assertEquals(uid.toLong(), ServiceFactory.accountService.getMyUid())
    }

    @Test
    fun aPhoneBoundToAnotherQqAccountIsRefusedWithItsMessage() {
        // This phone is bound to a different QQ open id than the one signing in below.
        bindThirdParty("qq", "qq-open-other", "13900000033")
        UMShareAPI.testPlatformInfo = mapOf("uid" to "qq-open-2", "name" to "x", "gender" to "男",
            "iconurl" to "", "province" to "", "city" to "")
        val login = openLogin(R.id.qq_login)
        waitUntil("the bind form") { login.findViewById<View>(R.id.phone_login_container).isShown }
        enterPhoneAndCode(login, "13900000033")
        click(login, R.id.login_btn)
        // The backend's refusal message is shown as it came, and no token is stored.
        waitUntil("the already-bound message") { ShadowToast.getTextOfLatestToast() == "手机号已被其他账号绑定" }
        assertNull(ServiceFactory.accountService.currentTokenInfo)
    }

    @Test
    fun aRefusedSignInReturnsToTheLoginEntries() {
        // the sign-in stand-in answers "not signed in"
        openLogin(R.id.wechat_login)
        // No testPlatformInfo is set in this test, so the sign-in fails and the app returns to a
        // fresh LoadingActivity.
        val loading = loginEntries(followLink(LoadingActivity::class.java))
        assertTrue(loading.findViewById<View>(R.id.wechat_login).isShown)
    }

    // ------------------------------------------------------------------ profile on first login

    @Test
    fun aFirstLoginCompletesTheProfileAndOpensTheHomePage() {
        val login = openPhoneLogin()
        enterPhoneAndCode(login, "13900000041")
        click(login, R.id.login_btn)
        val register = followLink(RegisterUserInfoActivity::class.java)
        // The uid exists from the login itself, before the profile is completed.
        val uid = ServiceFactory.accountService.getMyUid()!!

        // The surrounding spaces are trimmed before saving, as the profile check below expects
        // "新朋友".
        typeText(register, R.id.txt_nick, " 新朋友 ")
        assertTrue(register.findViewById<View>(R.id.complete_btn).isEnabled)
        // The female choice is saved as "2" in the profile's second field.
        register.findViewById<RadioButton>(R.id.picker_female).performClick()
        click(register, R.id.birthday_container)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at zero, so (1998, 4, 6) is 6 May 1998, shown as "1998-05-06".
        picker.updateDate(1998, 4, 6)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the picked birthday") {
            register.findViewById<TextView>(R.id.birthday).text.toString() == "1998-05-06"
        }

        // the avatar from the album picker (the picker's own screen is driven in WalletSettingsJobsTest)
        click(register, R.id.img_header)
        // Only the picker's intent is checked. Its result is delivered directly below with
        // receiveResult.
        val pick = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SelectAlbumFileActivity::class.java.name, pick.component?.className)
        val image = File(register.cacheDir, "avatar.png")
        // A 64x64 PNG is written to the cache dir, so the avatar upload has a real file to send.
        image.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            "EXTRA_SELECTED_RESULT", arrayListOf(AlbumFile(AlbumFile.IMAGE, image.absolutePath))))

        click(register, R.id.complete_btn)
        followLink(HomePageActivity::class.java)
        // The backend joins the profile with "|". For example, "新朋友|2|1998-05-06|<avatar url>|…"
        // splits into nick, gender, birthday and the avatar address.
        val profile = backend.profile(uid)!!.split("|")
        assertEquals(listOf("新朋友", "2", "1998-05-06"), profile.subList(0, 3))
        // the uploaded avatar's download address
        assertTrue(profile[3], profile[3].endsWith(".png"))
    }

    @Test
    fun backOnTheProfileFormLogsOut() {
        val login = openPhoneLogin()
        enterPhoneAndCode(login, "13900000042")
        click(login, R.id.login_btn)
        val register = followLink(RegisterUserInfoActivity::class.java)
        // The token is taken before logout, since currentTokenInfo is null afterwards.
        val token = ServiceFactory.accountService.currentTokenInfo!!.token
        click(register, R.id.back)
        val loading = loginEntries(followLink(LoadingActivity::class.java))
        // Going back ends the session on the backend as well as on the device.
        assertFalse(backend.tokenValid(token))
        assertNull(ServiceFactory.accountService.currentTokenInfo)
    }

    // ------------------------------------------------------------------ logout

    @Test
    fun logoutFromSettingsClosesTheSessionAndShowsTheLoginEntries() {
        // storedLogin creates a user and stores its token, so the next start logs in without any
        // form.
        val uid = storedLogin()
        val home = homeOnline(uid)
        val token = ServiceFactory.accountService.currentTokenInfo!!.token
        val settings = openSettings(home)
        click(settings, R.id.login_out)
        val loading = loginEntries(followLink(LoadingActivity::class.java))
        assertTrue(loading.findViewById<View>(R.id.phone_login).isShown)
        assertFalse(backend.tokenValid(token))
        // The socket closes asynchronously after the token is cleared, so it is waited for rather
        // than asserted.
        waitUntil("the websocket to close") { !backend.isOnline(uid) }
        assertNull(ServiceFactory.accountService.currentTokenInfo)
    }

    @Test
    fun aCallRefusedForAnInvalidTokenLogsOut() {
        val uid = storedLogin()
        val home = homeOnline(uid)
        // the session ends elsewhere (another device logs the token out)
        val token = ServiceFactory.accountService.currentTokenInfo!!.token
        // The logout uses the app's own uid and token over a separate client, so the backend drops
        // the token while the app still holds it.
        call("GET", "/api2/user/logout", uid.toString(), token)
        // the next call the app makes (the wallet's balance) is refused with code 24
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_self
        // The self tab wires wallet_area only once its data has loaded, so the click waits for the
        // listener.
        waitUntil("the wallet entry") { home.findViewById<View>(R.id.wallet_area).hasOnClickListeners() }
        click(home, R.id.wallet_area)
        followLink(WalletActivity::class.java)
        waitUntil("the invalid-token toast") { ShadowToast.getTextOfLatestToast() == "无效的token，请重新登录" }
        // After the toast the app signs out and starts LoadingActivity, which is followed to its
        // login entries.
        val loading = loginEntries(followLink(LoadingActivity::class.java))
        waitUntil("the websocket to close") { !backend.isOnline(uid) }
        assertNull(ServiceFactory.accountService.currentTokenInfo)
    }

    // ------------------------------------------------------------------ verification

    @Test
    fun aProviderVerifiesFromTheSelfTab() {
        // The two providers must start unverified, which the default seed does not give.
        startBackendWithUnverifiedProviders()
        val self = homeOf(100003L)
        self.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_self
        // The three permissions are granted to the application before the verification starts.
        grantVerifyPermissions()
        // not passed: nothing is confirmed, the item stays
        clickText(self, "陪陪认证")
        // msg_view is hidden again when the verification attempt has finished.
        waitUntil("the verification to end") { !self.findViewById<View>(R.id.msg_view).isShown }
        // RPSDK.nextAudit is not changed before this point in the test, so the first attempt does
        // not pass and the profile's last field stays "0".
        assertTrue(backend.profile(100003L)!!.endsWith("|0"))
        assertTrue(visibleTexts(self).contains("陪陪认证"))
        // passed: the backend confirms it, the local flag is set and the item goes
        RPSDK.nextAudit = RPSDK.AUDIT.AUDIT_PASS
        clickText(self, "陪陪认证")
        waitUntil("the confirmed verification") { backend.profile(100003L)!!.endsWith("|1") }
        waitUntil("the item to go") { !visibleTexts(self).contains("陪陪认证") }
        // The app also updates its cached user info, not only the backend.
        assertEquals(1, ServiceFactory.accountService.getMyUserInfo().u_base_info.realname_verified)
    }

    @Test
    fun anUnverifiedProviderIsAskedOnTheRoomListAndVerifies() {
        startBackendWithUnverifiedProviders()
        grantVerifyPermissions()
        // The pass is set before the home page opens, because the dialog appears and its confirm
        // runs the verification without any further setup step.
        RPSDK.nextAudit = RPSDK.AUDIT.AUDIT_PASS
        val home = homeOf(100001L)
        var dialog: CPCustomDialog? = null
        waitUntil("the verification dialog") {
            // The dialog is a CPCustomDialog fragment. It counts only once its own Dialog is
            // showing.
            dialog = home.supportFragmentManager.fragments.filterIsInstance<CPCustomDialog>().firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        dialog!!.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil("the confirmed verification") { backend.profile(100001L)!!.endsWith("|1") }
        waitUntil("the local flag") { ServiceFactory.accountService.getMyUserInfo().u_base_info.realname_verified == 1 }
    }

    // ------------------------------------------------------------------ links

    @Test
    fun aLinkOnAColdStartWaitsForTheHomePageAndOpensTheChat() {
        storedLogin()
        // BaseActivity's static top-activity reference is cleared, as in a process with no screen
        // yet.
        clearTopActivity()
        // The link screen is created directly, then the app's own chain follows: loading, home
        // page, chat.
        create(MainSchemeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("gz1918://gamecp/chat/private?id=100001")))
        followLink(LoadingActivity::class.java)
        followLink(HomePageActivity::class.java)
        val chat = followLink(ChatActivity::class.java)
        // The chat receives the link's id in its intent data.
        assertEquals("100001", chat.intent.data?.getQueryParameter("id"))
        waitUntil("the peer's nick") { visibleTexts(chat).contains("小鹿") }
    }

    @Test
    fun anOrderLinkWhileRunningOpensTheOrderCentreThenTheDetail() {
        storedLogin()
        launchApp()
        followLink(HomePageActivity::class.java)
        create(MainSchemeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("gz1918://gamecp/order/detail?id=900001")))
        val links = ArrayList<Intent>()
        // started() drains the queue on each call, so the intents are gathered across polls until
        // both order screens have appeared.
        waitUntil("the two order screens") {
            links.addAll(started())
            links.count { it.action == "order" } == 2
        }
        val order = links.filter { it.action == "order" }
        // The order centre is started before the detail, and both carry the action "order".
        assertEquals(listOf(OrdersActivity::class.java.name, OrderDetailActivity::class.java.name), order.map { target(it) })
        assertEquals("900001", order[1].data?.getQueryParameter("id"))
        // The order centre is built from its intent, so its own start runs in the test and is torn
        // down afterwards.
        create(OrdersActivity::class.java, order[0])
    }

    @Test
    fun aPushNotificationOpensTheSystemChat() {
        storedLogin()
        launchApp()
        followLink(HomePageActivity::class.java)
        // The notification carries the chat link in its extra field "scheme". The click handler
        // hands it to MainSchemeActivity.
        val msg = UMessage(JSONObject("""{"msg_id":"m1","display_type":"notification",
            "body":{"ticker":"t","title":"t","text":"t","after_open":"go_custom"},
            "extra":{"scheme":"gz1918://gamecp/chat/system"}}"""))
        UMNotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), msg)
        followLink(MainSchemeActivity::class.java)
        val chat = followLink(ChatActivity::class.java)
        // The chat opens with id 101 even though the link carried no id.
        assertEquals("101", chat.intent.data?.getQueryParameter("id"))
    }

    // ------------------------------------------------------------------ debug host switch

    @Test
    fun theDebugPanelFromSettingsSwitchesTheHostAndRestarts() {
        val uid = storedLogin()
        val home = homeOnline(uid)
        val token = ServiceFactory.accountService.currentTokenInfo!!.token
        val settings = openSettings(home)
        // The settings title is the entry to DebugActivity.
        click(settings, R.id.custom_action_bar_title)
        val debug = followLink(DebugActivity::class.java)
        val switch = debug.findViewById<Switch>(R.id.debug_release)
        // The switch starts checked, and one click switches the host.
        assertTrue(switch.isChecked)
        switch.performClick()
        // ShadowProcess records the kill instead of ending the test process, so the state after it
        // can still be checked.
        waitUntil("the process to be killed") { ShadowProcess.wasKilled(Process.myPid()) }
        // The host override is gone, the session is closed on the backend and the local token is
        // cleared.
        assertNull(ApiRequest.overwriteHost)
        assertFalse(backend.tokenValid(token))
        assertNull(ServiceFactory.accountService.currentTokenInfo)
    }

    // ------------------------------------------------------------------ helpers

    private fun openLogin(entry: Int): LoginActivity {
        // The login entries must be showing before their buttons are clicked.
        val loading = loginEntries(launchApp())
        click(loading, entry)
        return followLink(LoginActivity::class.java)
    }

    private fun openPhoneLogin(): LoginActivity = openLogin(R.id.phone_login)

    /**
     * Each step waits for the app, in order: the number enables the fetch button, the send records
     * a code, and the typed code enables login.
     */
    private fun enterPhoneAndCode(login: Activity, phone: String) {
        typeText(login, R.id.phone_edit, phone)
        val fetch = login.findViewById<View>(R.id.fetch_vf_code_btn)
        waitUntil("the code button to be enabled") { fetch.isEnabled }
        click(login, R.id.fetch_vf_code_btn)
        waitUntil("the SMS code") { backend.lastSmsCode(phone) != null }
        typeText(login, R.id.verification_code_edit, backend.lastSmsCode(phone)!!)
        val button = login.findViewById<View>(R.id.login_btn)
        waitUntil("the login button to be enabled") { button.isEnabled }
    }

    private fun typeText(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        // A condition that always holds idles the main looper once for 100 ms, so work posted by
        // the text change runs before the next step.
        waitUntil("the text to be taken") { true }
    }

    private fun click(activity: Activity, id: Int) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(activity.findViewById<View>(id).performClick())
    }

    /** Clicks the item whose visible text is [text] (the nearest clickable view around it). */
    private fun clickText(activity: Activity, text: String) {
        var found: View? = null
        waitUntil("'$text' on the screen") {
            found = findText(activity.window.decorView, text)
            found != null
        }
        var v: View? = found
        // The search climbs parents from the text view until one is clickable. If none is, v!!
        // fails.
        while (v != null && !v.isClickable) v = v.parent as? View
        assertTrue(v!!.performClick())
    }

    private fun findText(v: View, text: String): View? {
        // A hidden view ends the search of its whole subtree, so texts under hidden parents are
        // never matched.
        if (!v.isShown) return null
        if (v is TextView && v.text.toString() == text) return v
        // The search is depth-first in child order and returns the first match.
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun openSettings(home: HomePageActivity): SettingActivity {
        // Changing the selected item opens the self tab, where the settings entry is listed.
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_self
        clickText(home, "设置")
        return followLink(SettingActivity::class.java)
    }

    /** The activities started since the last look, oldest first (Robolectric hands out the newest first). */
    private fun started(): List<Intent> {
        val out = ArrayList<Intent>()
        // nextStartedActivity pops the newest intent, and each is inserted at the front until null
        // breaks the loop. Starts A then B pop as B, then A, giving [A, B].
        while (true) out.add(0, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break)
        return out
    }

    /** The activity an intent opens: its component, or where the manifest resolves a link. */
    private fun target(intent: Intent): String? = intent.component?.className
        ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    /** Follows the started intent (explicit, or a link) that opens [cls]. */
    private fun <T : Activity> followLink(cls: Class<T>): T {
        // Every poll drains the queue. Intents not opening cls are dropped, and the last match
        // wins.
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            intent = started().lastOrNull { target(it) == cls.name }
            intent != null
        }
        // The match is built through create(), so it is torn down after the test.
        return create(cls, intent!!)
    }

    /** A fresh process: no activity has started yet. */
    private fun clearTopActivity() {
        // The field is static, so null is passed as the receiver both for reading access and for
        // setting.
        val f = BaseActivity::class.java.getDeclaredField("topActivityWeakReference")
        f.isAccessible = true
        f.set(null, null)
    }

    private fun grantVerifyPermissions() {
        // The grant is made on the application, which every screen of the app checks against.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /** The seed with providers 100001 and 100003 not yet verified. */
    private fun startBackendWithUnverifiedProviders() {
        // The seed is read relative to the working directory. Only the two uids get
        // realname_verified set to 0.
        val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
        for (u in seed.getAsJsonArray("users")) {
            val o = u.asJsonObject
            if (o.get("uid").asLong == 100001L || o.get("uid").asLong == 100003L) o.addProperty("realname_verified", 0)
        }
        val file = File.createTempFile("seed", ".json")
        // The temp file is removed when the JVM exits.
        file.deleteOnExit()
        file.writeText(seed.toString())
        // The backend that AppTest started is stopped and replaced. AppTest's stopBackend then
        // stops the new one, since the field is reassigned.
        backend.stop()
        backend = Backend.start(0, file.path)
        // The app is pointed at the new server's HTTP and websocket URLs.
        DebugActivity.overwriteHost(backend.httpUrl(), backend.wsUrl())
    }

    /** A seed user logged in with the stored token, at the home page once their profile is known. */
    private fun homeOf(uid: Long): HomePageActivity {
        // Without a token argument, storeToken stores the seed's "seed-token-<uid>" form.
        storeToken(uid)
        launchApp()
        // The home page is followed only once the nick is no longer "noname".
        waitUntil("the profile") { ServiceFactory.accountService.getMyUserInfo().u_base_info.nick != "noname" }
        return followLink(HomePageActivity::class.java)
    }

    /** Another client of the backend (another device), through its HTTP API. */
    private fun call(method: String, path: String, uid: String?, token: String?, vararg params: Pair<String, String>): String {
        val url = okhttp3.HttpUrl.get(backend.httpUrl() + path).newBuilder()
        val form = FormBody.Builder()
        // For GET the pairs go into the query string; for any other method they go into a form
        // body.
        for ((k, v) in params) if (method == "GET") url.addQueryParameter(k, v) else form.add(k, v)
        val rq = Request.Builder().url(url.build())
        // Both headers are set only when a uid is given. A uid then requires a non-null token.
        if (uid != null) rq.header("X-App-Uid", uid).header("X-App-Token", token!!)
        if (method != "GET") rq.method(method, form.build())
        // The raw reply body is returned, and use() closes the response.
        OkHttpClient().newCall(rq.build()).execute().use { return it.body()!!.string() }
    }

    /** Binds a third-party account to a phone, as that user did on another device. */
    private fun bindThirdParty(platform: String, openId: String, phone: String) {
        // The backend must record an SMS code for the phone before quick/login can accept one.
        call("GET", "/api2/user/send_sms", null, null, "phone_num" to phone)
        // The open id is sent as both unique_id and open_id.
        val reply = call("POST", "/api2/user/quick/login", null, null, "phone_num" to phone,
            "code" to backend.lastSmsCode(phone)!!, "unique_id" to openId, "open_id" to openId, "platform" to platform)
        // A non-zero sub_code fails the test, and the reply is shown as the failure message.
        assertTrue(reply, reply.contains("\"sub_code\":0"))
    }
}
