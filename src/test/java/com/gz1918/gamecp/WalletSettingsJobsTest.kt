/*
 * Robolectric tests that drive the app's screens from a seeded login: wallet, recharge, income and
 * charm, message-alert settings, the about screen, web pages, banners and feedback with album and
 * camera images. Small helpers find views by visible text or id and chain the screens: seedLogin,
 * then selfTab, then openWallet, then rechargeOf. Each step waits for the screen to be ready
 * before it clicks. asSeedUser prepares data by posting forms straight to the in-memory Backend as
 * another seed user. Each test checks both what the screen shows (texts, toasts, started intents)
 * and what Backend's inspection methods report, such as balanceFen, recharges and feedbacks.
 */
package com.gz1918.gamecp

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import java.time.Duration
import android.provider.MediaStore
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.daimajia.slider.library.SliderLayout
import java.io.File
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Vibrator
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.home_page.WalletActivity
import com.gz1918.gamecp.component.WebViewActivity
import com.gz1918.gamecp.login.LoginActivity
import com.gz1918.gamecp.me.AboutActivity
import com.gz1918.gamecp.component.album.SelectAlbumFileActivity
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.me.CharmActivity
import com.gz1918.gamecp.me.FeedbackActivity
import com.gz1918.gamecp.me.SettingActivity
import com.gz1918.gamecp.me.SettingMessageAlertActivity
import com.gz1918.gamecp.order.OrdersActivity
import com.gz1918.gamecp.me.IncomeActivity
import com.gz1918.gamecp.order.RechargeActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVibrator
import android.media.AudioManager
import android.media.MediaPlayer
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.shadows.ShadowToast

/** Wallet, recharge, income, feedback, settings, web pages, media picking. */
class WalletSettingsJobsTest : AppTest() {

    /** The Self tab of the home page, once my profile is on it. */
    private fun selfTab(home: HomePageActivity) {
        // The Self tab's content only fills in asynchronously, so the click alone does not make it
        // ready.
        home.findViewById<View>(R.id.navigation_self).performClick()
        // Being shown is not enough: openWallet clicks wallet_area right after this, so the wait
        // also needs its click listener. A view that is not found yet gives null, which the ==
        // true comparison treats as not ready.
        waitUntil("the Self tab") { home.findViewById<View>(R.id.wallet_area)?.let { it.isShown && it.hasOnClickListeners() } == true }
    }

    /** Taps the visible text [text]: its first clickable view (itself or a parent). */
    private fun tap(activity: Activity, text: String) {
        // Holds the first match of a depth-first, pre-order walk; once it is set, the rest of the
        // walk returns at once.
        var found: View? = null
        fun walk(v: View) {
            // A view that is not shown is skipped together with its whole subtree, so hidden
            // copies of the same text are never tapped.
            if (found != null || !v.isShown) return
            // Unlike shows, this needs the whole text to be equal, so the full label must be
            // given, as with the long consent sentence on the login screen.
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // The failure message lists every visible text, so a renamed label is easy to spot.
        var v: View? = found ?: throw AssertionError("no \"$text\" in ${visibleTexts(activity)}")
        // Climbs from the text to the nearest clickable ancestor, e.g. a row layout whose TextView
        // child is not clickable itself; if none is clickable the loop ends at null and v!!
        // throws.
        while (v != null && !v.isClickable) v = v.parent as? View
        // performClick returns true only when a click listener handled the click, so a clickable
        // view without a listener fails here.
        assertTrue(v!!.performClick())
    }

    /**
     * Substring match over all visible texts: "×3" is found inside any longer row text that
     * contains it.
     */
    private fun shows(activity: Activity, text: String) = visibleTexts(activity).any { it.contains(text) }

    /**
     * An id missing from the layout gives null, and the .text call then throws.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Another seed user acting on the backend directly (test setup, not a job of this user). */
    private fun asSeedUser(uid: Long, path: String, vararg form: Pair<String, String>): String {
        // Each pair becomes one URL-encoded form field; Backend.parseForm decodes them into the
        // request params.
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(backend.httpUrl().trimEnd('/') + path).post(body)
            .header("X-App-Token", "seed-token-$uid").header("X-App-Uid", uid.toString()).build()
        // Backend.authenticate accepts the call only when the token maps to the same uid that
        // X-App-Uid names; otherwise it answers code 24. use closes the response, and the raw body
        // is returned for the caller to parse, e.g. with a regex for order_id.
        return OkHttpClient().newCall(request).execute().use { r -> r.body()!!.string().also { assertTrue(it, r.isSuccessful) } }
    }

    private fun openWallet(uid: Long): WalletActivity {
        // Wallet access starts from a logged-in home page of that seed user.
        val home = seedLogin(uid)
        selfTab(home)
        home.findViewById<View>(R.id.wallet_area).performClick()
        // The wallet opens as a new activity, so the clicked home page stays behind it.
        return follow(WalletActivity::class.java)
    }

    /** The recharge screen from the wallet of [uid], once the wallet shows [balance]. */
    private fun rechargeOf(uid: Long, balance: String): RechargeActivity {
        // Balances show as yuan with two decimals: 5000 fen in Backend shows as "50.00".
        val wallet = openWallet(uid)
        // The coin area is clicked only after the balance has loaded, so the recharge screen
        // starts from a loaded wallet.
        waitUntil("the balance") { text(wallet, R.id.balance) == balance }
        wallet.findViewById<View>(R.id.coin_area).performClick()
        return follow(RechargeActivity::class.java)
    }

    // ------------------------------------------------------------------ recharge

    @Test
    fun weChatPayUnpaidKeepsTheBalanceAndPaidRaisesIt() {
        // Seed user 100003 starts with no balance.
        val recharge = rechargeOf(100003, "0.00")
        // The amount buttons come from the pay config, which loads asynchronously; the two labels
        // show that it has arrived.
        waitUntil("the amounts of the pay config") { shows(recharge, "6元") && shows(recharge, "648元") }
        // isActivated marks the chosen pay channel.
        assertTrue("WeChat is the channel", recharge.findViewById<View>(R.id.weixin).isActivated)

        // the second amount is preselected: 30 yuan; the stand-in answers unpaid
        recharge.findViewById<View>(R.id.recharge).performClick()
        // The payment entry screen closes at once after handling the answer.
        follow(WXPayEntryActivity::class.java).also { assertTrue(it.isFinishing) }
        // An unpaid answer must not move the balance in Backend.
        assertEquals(0L, backend.balanceFen(100003))

        // The flag is set only before the second tap, so that payment comes back paid.
        WXAPIFactory.nextPayPaid = true
        recharge.findViewById<View>(R.id.recharge).performClick()
        follow(WXPayEntryActivity::class.java)
        waitUntil("the recharge confirmed") { ShadowToast.getTextOfLatestToast() == "充值成功" }
        // 30 yuan preselected on a balance of 0.00 gives 30.00, which is 3000 fen in Backend.
        waitUntil("the new balance") { text(recharge, R.id.balance) == "30.00" }
        assertEquals(3000L, backend.balanceFen(100003))
    }

    @Test
    fun alipayPaidIsConfirmedWithTheBackend() {
        // 100001 starts with 5000 fen.
        val recharge = rechargeOf(100001, "50.00")
        waitUntil("the amounts of the pay config") { shows(recharge, "6元") }
        // Switches the channel to Alipay before the amount is chosen.
        recharge.findViewById<View>(R.id.zhifubao).performClick()
        // 6 yuan is 600 fen in Backend's recharge records.
        tap(recharge, "6元")

        // the stand-in answers unpaid ("6001"): the order is dropped, nothing is confirmed, the button works again
        val button = recharge.findViewById<View>(R.id.recharge)
        button.performClick()
        // The button is disabled at once, within the click itself, before any answer arrives.
        assertFalse("no second tap while paying", button.isEnabled)
        // Both must hold: the button enabled again and the pending order cleared, which is the
        // cancel path of an unpaid answer.
        waitUntil("the unpaid answer handled") { button.isEnabled && pendingAlipayOrder(recharge) == null }
        // The unpaid order still exists in Backend, recorded as "channel priceFen unpaid".
        assertEquals(listOf("ali 600 unpaid"), backend.recharges(100001))
        assertEquals(5000L, backend.balanceFen(100001))
        assertEquals("50.00", text(recharge, R.id.balance))
        // Guards against a success toast left over from the unpaid attempt.
        assertFalse(ShadowToast.getTextOfLatestToast() == "充值成功")

        // PayTask.payV2 reads this flag, answers "9000" and resets it, so only the next payment is
        // paid.
        PayTask.nextPayPaid = true
        button.performClick()
        waitUntil("the recharge confirmed") { ShadowToast.getTextOfLatestToast() == "充值成功" }
        // 50.00 + 6.00 = 56.00, which is 5600 fen.
        waitUntil("the new balance") { text(recharge, R.id.balance) == "56.00" }
        assertEquals(5600L, backend.balanceFen(100001))
        // Backend.recharges sorts the strings, so "paid" comes before "unpaid" whatever the order
        // in which they were created.
        assertEquals(listOf("ali 600 paid", "ali 600 unpaid"), backend.recharges(100001))
    }

    /** The order that RechargeActivity's AlipayApi holds between pay() and confirm()/cancel(). */
    private fun pendingAlipayOrder(recharge: RechargeActivity): String? {
        // getDeclaredField finds only fields declared on that exact class, so renaming alipayModel
        // or orderId makes this throw NoSuchFieldException.
        val api = RechargeActivity::class.java.getDeclaredField("alipayModel").apply { isAccessible = true }.get(recharge)
        // The field is read on the runtime class of the held object, not on its declared type.
        return api.javaClass.getDeclaredField("orderId").apply { isAccessible = true }.get(api) as String?
    }

    // ------------------------------------------------------------------ balance, income, charm

    @Test
    fun theWalletShowsBalanceIncomeAndCharmWithTheirDetails() {
        // to_uid is sent as a JSON array in a string. The later checks expect this gift of three
        // to give 100003 charm 1500 and a "×3" row.
        asSeedUser(100004, "/api2/finance/gift", "room_id" to "200001", "amount" to "3", "giftId" to "2",
            "to_uid" to "[\"100003\"]", "extend" to "")
        // an order of 2 x 15 served by 100003 and confirmed done by its buyer
        val order = Regex("\"order_id\":\"?(\\w+)").find(asSeedUser(100004, "/api2/finance/buy", "product_id" to "800003",
            "to_uid" to "100003", "amount" to "2", "price" to "15"))!!.groupValues[1]
        // The status changes run in this order: two by the provider 100003, the last by the buyer
        // 100004.
        asSeedUser(100003, "/api2/finance/order/status", "order_id" to order, "status" to "1")
        asSeedUser(100003, "/api2/finance/order/status", "order_id" to order, "status" to "4")
        asSeedUser(100004, "/api2/finance/order/status", "order_id" to order, "status" to "5")
        val wallet = openWallet(100003)
        waitUntil("balance, income and charm") {
            // 100003's balance stays 0.00: the gift and the order of 2 × 15 = 30 show under charm
            // and income, not the balance.
            text(wallet, R.id.balance) == "0.00" && text(wallet, R.id.income) == "30.00" && text(wallet, R.id.charm) == "1500"
        }

        // The wallet stays behind the opened screens, so its views can still be clicked after the
        // charm screen has opened.
        wallet.findViewById<View>(R.id.charm_area).performClick()
        val charm = follow(CharmActivity::class.java)
        waitUntil("the gift income and its row") { text(charm, R.id.income) == "1500" && shows(charm, "×3") }
        // The message lists the visible texts, for diagnosis on failure.
        assertTrue(visibleTexts(charm).toString(), shows(charm, "+1500"))

        // The income area is clicked on the wallet while the charm screen is still open.
        wallet.findViewById<View>(R.id.income_area).performClick()
        val income = follow(IncomeActivity::class.java)
        waitUntil("the order income and its row") { text(income, R.id.income) == "30.00" && shows(income, "完成订单") }
        assertEquals("+30.00", text(income, R.id.total_income))
        val rows = income.findViewById<RecyclerView>(R.id.recycler_view)
        // Exactly one row: the one finished order, with no row for the gift.
        assertEquals(1, rows.adapter!!.itemCount)
        // getChildAt(0) needs the row laid out, which the earlier wait on "完成订单" ensures.
        assertEquals("+30.00", rows.getChildAt(0).findViewById<TextView>(R.id.delta).text.toString())
    }

    /** The settings screen of seed user 100004, from the self tab. */
    private fun settingsOf100004(): SettingActivity {
        val home = seedLogin(100004)
        selfTab(home)
        // The settings entry is found by its label, through tap.
        tap(home, "设置")
        return follow(SettingActivity::class.java)
    }

    // ------------------------------------------------------------------ message alerts

    @Test
    fun aMessageFromAnotherUserAlertsAsTheAlertSettingsSay() {
        val settings = settingsOf100004()
        tap(settings, "消息提醒")
        val alerts = follow(SettingMessageAlertActivity::class.java)
        val voice = alerts.findViewById<CompoundButton>(R.id.setting_voice)
        val vibration = alerts.findViewById<CompoundButton>(R.id.setting_vibration)
        // For this user both alerts start switched on.
        assertTrue(voice.isChecked && vibration.isChecked)
        vibration.performClick()
        // Closing the screen and opening it again shows whether the choice was stored rather than
        // only held by the view.
        alerts.finish()

        tap(settings, "消息提醒")
        val again = follow(SettingMessageAlertActivity::class.java)
        assertTrue("the sound stays on", again.findViewById<CompoundButton>(R.id.setting_voice).isChecked)
        assertFalse("the vibration stays off", again.findViewById<CompoundButton>(R.id.setting_vibration).isChecked)

        // The shadow of the system vibrator records the vibration length in milliseconds.
        val vibrator = shadowOf(again.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // The vibrator state is static in Robolectric, so it is reset before measuring.
        ShadowVibrator.reset()
        // the notification sound plays through a MediaPlayer, at the ring volume (Robolectric's is 0, a phone's is not)
        (again.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        // This list accepts adds from the create listener while waitUntil's lambda iterates it.
        val players = CopyOnWriteArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { p, _ -> players.add(p) }
        // The message is sent only once Backend reports a logged-in websocket for 100004, so the
        // push has a connection to reach.
        waitUntil("the websocket to log in") { backend.isOnline(100004) }
        // Type "1" with plain text content, sent from 100001 to 100004.
        asSeedUser(100001, "/api2/im_v2/users/100004", "type" to "1", "content" to "在吗")
        waitUntil("the alert sound") { players.any { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        // With only the sound to wait for, the pause gives a wrongly enabled vibration time to
        // show up.
        Thread.sleep(300) // the vibration would follow the sound at once
        assertEquals("no vibration while it is off", 0L, vibrator.milliseconds)

        // The switches are flipped the other way: sound off, vibration on.
        again.findViewById<CompoundButton>(R.id.setting_voice).performClick()
        again.findViewById<CompoundButton>(R.id.setting_vibration).performClick()
        // Players left from the first alert would hide a new sound.
        players.clear()
        asSeedUser(100001, "/api2/im_v2/users/100004", "type" to "1", "content" to "人呢")
        // With vibration on, the alert vibrates for 100 ms.
        waitUntil("the vibration") { vibrator.milliseconds == 100L }
        assertEquals("no sound while it is off", 0, players.size)
    }

    // ------------------------------------------------------------------ about

    @Test
    fun theAboutScreenShowsTheVersionAndALongPressCopiesTheUid() {
        val settings = settingsOf100004()
        tap(settings, "关于印印")
        val about = follow(AboutActivity::class.java)
        // The version label is compared as an exact string.
        assertEquals("版本 1.7.390", text(about, R.id.version_textview))
        // performLongClick returns true only when a long-click listener consumed it.
        assertTrue(about.findViewById<View>(R.id.logo).performLongClick())
        val clipboard = about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("100004", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun twoLongPressesOnTheOwnAvatarCopyTheUidWithoutTheToken() {
        val home = seedLogin(100004)
        selfTab(home)
        val avatar = home.findViewById<View>(R.id.self_small_avatar)
        avatar.performLongClick()
        avatar.performLongClick()
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Comparing the whole clip text with "100004" checks that nothing else, such as the token,
        // was copied with the uid.
        assertEquals("100004", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    // ------------------------------------------------------------------ web pages

    @Test
    fun thePrivacyPolicyOpensInTheWebViewAndAnAppLinkGoesToTheRouter() {
        val loading = launch()
        waitUntil("the login entries") { loading.findViewById<View>(R.id.phone_login).isShown }
        loading.findViewById<View>(R.id.phone_login).performClick()
        val login = follow(LoginActivity::class.java)
        waitUntil("the privacy note") { shows(login, "用户协议") }
        // tap needs the exact full sentence, since it matches whole texts.
        tap(login, "我已阅读并同意《用户协议》和《隐私政策》")
        val web = follow(WebViewActivity::class.java)
        assertEquals("用户协议", text(web, R.id.titleView))
        val webView = web.findViewById<WebView>(R.id.webview)
        // The WebView loads the policy page given by the link.
        assertEquals("http://www.app-portal.example/privacypolicy.html", shadowOf(webView).lastLoadedUrl)

        // a link of the page, as the WebView hands it to the app
        fun click(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // true means the client took over, and the following check shows that it loaded the http
        // link in the same WebView.
        assertTrue(click("http://www.app-portal.example/about.html"))
        assertEquals("http://www.app-portal.example/about.html", shadowOf(webView).lastLoadedUrl)

        // A link with the app's own scheme is also taken over, but it starts an activity instead
        // of loading a page.
        assertTrue(click("gz1918://gamecp/order/center"))
        // The started intent is recorded on the application's shadow, not on the web activity's.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("order", intent.action)
        // Resolution goes through the package manager, so the manifest's intent filters decide
        // that action "order" reaches OrdersActivity.
        val target = web.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(OrdersActivity::class.java.name, target)
    }

    @Test
    fun anH5BannerOpensItsPageInTheWebView() {
        val home = seedLogin(100004)
        var slider: SliderLayout? = null
        waitUntil("the banners of the room list") {
            // Searched again on each poll, since the slider may not be laid out or shown yet.
            slider = findView(home.window.decorView) { it is SliderLayout && it.isShown } as SliderLayout?
            (slider?.getChildAt(0) as? ViewPager)?.adapter?.count == 2
        }
        val pager = slider!!.getChildAt(0) as ViewPager
        // The pager creates its page views lazily, so two adapter items do not yet mean two child
        // views.
        waitUntil("the second slide") { pager.childCount >= 2 }
        pager.getChildAt(1).performClick()
        val web = follow(WebViewActivity::class.java)
        assertEquals("隐私政策", text(web, R.id.titleView))
        assertEquals("http://www.app-portal.example/privacypolicy.html",
            shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    /**
     * Depth-first, pre-order search that includes v itself; it gives null when no view matches.
     */
    private fun findView(v: View, cond: (View) -> Boolean): View? {
        if (cond(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), cond)?.let { return it }
        return null
    }

    // ------------------------------------------------------------------ feedback, album

    @Test
    fun feedbackWithAScreenshotFromTheAlbumIsSentAndAnEmptyTextIsRefused() {
        photoInMediaStore()
        val home = seedLogin(100004)
        selfTab(home)
        tap(home, "反馈")
        val feedback = follow(FeedbackActivity::class.java)

        feedback.findViewById<View>(R.id.submit_btn).performClick()
        // The empty text is refused on the screen itself, so Backend receives no feedback.
        assertEquals("请输入你的意见或建议", ShadowToast.getTextOfLatestToast())
        assertEquals("[]", backend.feedbacks())

        // Choosing "问题反馈" is what later makes the sent type "4".
        tap(feedback, "问题反馈")
        feedback.findViewById<EditText>(R.id.content).setText("房间里听不到声音")
        feedback.findViewById<EditText>(R.id.phone_number).setText("13800000004")
        val photos = feedback.findViewById<RecyclerView>(R.id.selected_photos)
        // Before any pick, the only item is the add-image entry.
        waitUntil("the add-image item") { photos.childCount == 1 }
        photos.getChildAt(0).performClick()

        val album = follow(SelectAlbumFileActivity::class.java)
        val grid = album.findViewById<RecyclerView>(R.id.thumbs_recycler_view)
        // Index 0 is the camera entry and index 1 the one photo in the media store.
        waitUntil("the camera entry and the photo") { grid.adapter?.itemCount == 2 && grid.childCount == 2 }
        // Tapping the photo itself opens a preview; only the check box selects it.
        grid.getChildAt(1).findViewById<View>(R.id.item_container).performClick()
        follow(SelectedImagePreviewActivity::class.java).finish()
        grid.getChildAt(1).findViewById<View>(R.id.check_container).performClick()
        // One checked photo makes the counter read "1/6".
        waitUntil("the photo checked") { text(album, R.id.selected_flag) == "1/6" }
        album.findViewById<View>(R.id.next_step).performClick()
        // Next step finishes the album with its result.
        assertTrue(album.isFinishing)
        val albumShadow = shadowOf(album)
        // Robolectric does not deliver the result by itself, so it is passed to the feedback
        // screen by hand, with the album's intent as the request.
        shadowOf(feedback).receiveResult(album.intent, albumShadow.resultCode, albumShadow.resultIntent)
        // The count goes from 1 to 2 once the chosen photo has been added.
        waitUntil("the chosen screenshot") { photos.adapter!!.itemCount == 2 }

        // the submit button takes one tap a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        feedback.findViewById<View>(R.id.submit_btn).performClick()
        waitUntil("the feedback sent") { feedback.isFinishing }
        val sent = backend.feedbacks()
        assertTrue(sent, sent.contains("\"content\":\"房间里听不到声音\"") && sent.contains("\"phone\":\"13800000004\"")
            && sent.contains("\"type\":\"4\""))
        // img must be a one-element array holding a non-empty string.
        assertTrue(sent, Regex("\"img\":\\[\"[^\"]+\"\\]").containsMatchIn(sent))
    }

    @Test
    fun aPhotoTakenWithTheCameraIsReturnedToTheScreenThatAskedForIt() {
        photoInMediaStore()
        val app = RuntimeEnvironment.getApplication()
        // Granted up front, so the camera path does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a camera app on the device
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.camera"
                name = "com.example.camera.Capture"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.camera" }
            }
        })
        val home = seedLogin(100004)
        selfTab(home)
        tap(home, "反馈")
        val feedback = follow(FeedbackActivity::class.java)
        val photos = feedback.findViewById<RecyclerView>(R.id.selected_photos)
        waitUntil("the add-image item") { photos.childCount == 1 }
        photos.getChildAt(0).performClick()
        val album = follow(SelectAlbumFileActivity::class.java)
        val grid = album.findViewById<RecyclerView>(R.id.thumbs_recycler_view)
        waitUntil("the camera entry") { grid.childCount == 2 }
        // Index 0 is the camera entry.
        grid.getChildAt(0).performClick()

        val capture = shadowOf(album).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The app hands the camera a FileProvider uri to write to.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.gz1918.gamecp.fileprovider", output.authority)
        // the camera app writes the photo where it was asked to
        val shot = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name == output.lastPathSegment }
        // Writes a small real JPEG, so the app finds an image to read back.
        shot.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // With EXTRA_OUTPUT the camera returns an empty data intent; the app must use the file it
        // named.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, Intent())

        assertTrue(album.isFinishing)
        shadowOf(feedback).receiveResult(album.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        // The feedback screen holds the file path, not the content uri.
        assertEquals(shot.absolutePath, feedback.imgs.single().path)
        waitUntil("the photo on the feedback screen") { photos.adapter!!.itemCount == 2 }
    }

    @Test
    fun aFeedbackTheBackendRefusesCanBeSentAgain() {
        val home = seedLogin(100004)
        selfTab(home)
        tap(home, "反馈")
        val feedback = follow(FeedbackActivity::class.java)
        // Blank text passes the screen's own check, so the request reaches Backend, and the
        // refusal comes from there.
        feedback.findViewById<EditText>(R.id.content).setText("   ")
        feedback.findViewById<View>(R.id.submit_btn).performClick()
        // The toast is prefixed with "反馈：", so only its start is compared.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("反馈：反馈内容不能为空") == true }
        // After a refusal the waiting sign must go away, or the screen would stay blocked.
        waitUntil("the waiting sign gone") { feedback.findViewById<View>(R.id.waiting_container).visibility == View.GONE }
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.content).setText("希望增加夜间模式")
        // Moves the clock past the one-second window of the refused tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        feedback.findViewById<View>(R.id.submit_btn).performClick()
        waitUntil("the feedback sent") { feedback.isFinishing }
        assertTrue(backend.feedbacks(), backend.feedbacks().contains("希望增加夜间模式"))
    }
}
