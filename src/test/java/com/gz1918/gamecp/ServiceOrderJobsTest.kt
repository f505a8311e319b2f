/*
 * Drives the app's user pages, profile editing, services, provider lists, orders and dispatch
 * orders in Robolectric against a test backend, each test logged in as a seeded user. A test
 * reaches a screen by starting it or tapping through the app, takes the started screen with
 * follow, then polls visible texts or backend state, because replies arrive asynchronously. The
 * private helpers find views by their shown text, read Robolectric's queue of started intents, and
 * call the backend directly as another user through that user's seed token. Results are checked
 * twice: on screen, and through the api helper or the backend's balance and order status queries.
 */
package com.gz1918.gamecp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.me.ServiceDetailActivity
import com.gz1918.gamecp.me.ServiceManageActivityOld
import com.gz1918.gamecp.home_page.service.ProviderListActivity
import com.gz1918.gamecp.home_page.trend.GameUserListActivity
import com.gz1918.gamecp.me.ServiceListActivity
import com.gz1918.gamecp.me.ServiceManageActivity
import android.widget.EditText
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.me.UserInfoDetailActivity
import android.widget.NumberPicker
import com.gz1918.gamecp.order.CreateOrderActivity
import com.gz1918.gamecp.order.DispatchOrderActivity
import com.gz1918.gamecp.order.DispatchSettingActivity
import com.gz1918.gamecp.order.OrderDetailActivity
import com.gz1918.gamecp.order.OrderMsgActivity
import com.gz1918.gamecp.order.OrdersActivity
import com.gz1918.gamecp.order.RechargeActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.session.ChatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config

/** User pages, profile, services, providers, orders, dispatch orders. */
class ServiceOrderJobsTest : AppTest() {

    /** Taps the visible text [text]: its first clickable view (itself or a parent). */
    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /**
     * Searches depth-first for a shown TextView whose whole text equals text, then climbs to the
     * first clickable view. List rows and chips often take the click on a container rather than on
     * the label itself.
     */
    private fun tap(root: View, text: String) {
        var found: View? = null
        fun walk(v: View) {
            // A hidden view hides its whole subtree, so views the user could not tap are never
            // visited. Once a match is stored, every later call returns at once, so the first
            // match in depth-first order wins.
            if (found != null || !v.isShown) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // Fails with the missing text named, rather than with a null pointer further on.
        var v: View? = found ?: throw AssertionError("no \"$text\" on the screen")
        // Starts at the text view itself, so a clickable label is clicked directly; the safe cast
        // ends the climb when the parent is the view root rather than a View.
        while (v != null && !v.isClickable) v = v.parent as? View
        // performClick returns true only when a click listener ran, so reaching a view that has no
        // listener fails the test here.
        assertTrue(v!!.performClick())
    }

    /** A call of another user's client (seed token) to the backend; returns the JSON text. */
    private fun api(uid: Long, method: String, path: String, vararg form: Pair<String, Any>): String {
        // Every form value is sent through toString, so Int, Long and String values can be mixed;
        // for example "amount" to 2 is sent as amount=2.
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second.toString()) } }.build()
        // The uid and a token built from it identify the caller; uid 100001 sends
        // seed-token-100001. The call therefore acts as that user without going through the app's
        // login.
        val rq = Request.Builder().url(backend.httpUrl() + path)
            .header("X-App-Uid", "$uid").header("X-App-Token", "seed-token-$uid")
            .method(method, if (method == "GET") null else body).build()
        // The call runs synchronously on the test thread, and use closes the response after its
        // body text is read.
        return OkHttpClient().newCall(rq).execute().use { it.body()!!.string() }
    }

    /** 100004 orders two rounds of 100001's 王者荣耀 (800001); returns the order id. */
    private fun orderFrom100004(): String {
        // A price of 20 times an amount of 2 is 40, which is 4000 fen after the factor of 100 used
        // by the balance checks elsewhere.
        val json = api(100004, "POST", "/api2/finance/buy", "price" to 20, "to_uid" to 100001, "serve_time" to 0,
            "amount" to 2, "product_name" to "王者荣耀", "product_id" to "800001")
        // The optional quote parses the id whether it is written as a JSON string or as a number:
        // both "order_id":"42" and "order_id":42 give 42. The !! fails the test at once on a reply
        // without an id.
        return Regex("\"order_id\":\"?(\\d+)").find(json)!!.groupValues[1]
    }

    /**
     * Selecting the bottom navigation item shows its page asynchronously, so the method waits
     * until the target view is shown before returning it; callers mostly click the view it
     * returns.
     */
    private fun tab(home: HomePageActivity, item: Int, view: Int): View {
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        waitUntil("the tab") { home.findViewById<View>(view)?.isShown == true }
        return home.findViewById(view)
    }

    /** Waits until the app starts [cls] (without creating it); returns the intent. */
    private fun awaitStart(cls: Class<*>): Intent {
        // Holds the last intent polled; the lambda assigns it so the matching one can be returned
        // after the wait.
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            // nextStartedActivity removes the intent it returns from Robolectric's queue. Each
            // poll therefore consumes one intent, and intents for other screens started before the
            // awaited one are discarded.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // Compares the fully qualified class name of the intent's component; an intent without
            // a component never matches and is dropped.
            intent?.component?.className == cls.name
        }
        return intent!!
    }

    /**
     * Matches substrings of any visible text, so a short text such as "1000" is also found inside
     * a longer label.
     */
    private fun shows(activity: Activity, text: String) = visibleTexts(activity).any { it.contains(text) }

    /** waitUntil on [activity], naming its visible texts when it times out. */
    private fun waitOn(activity: Activity, what: String, done: () -> Boolean) {
        // Only the message changes: the timeout from waitUntil is rethrown with the screen's
        // visible texts, read at the moment of failure.
        try {
            waitUntil(what, done = done)
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; ${activity.javaClass.simpleName} shows ${visibleTexts(activity)}")
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")   // the services below the profile are laid out
    fun aProvidersHomePageOffersAnOrderThatIsPlaced() {
        // User 100004 buys from provider 100001 in this test. The balance check at the end expects
        // a starting balance of 100000 fen, which the create screen shows as 1000.
        val home = seedLogin(100004)
        UserHomeActivity.startActivity(home, 100001L)   // as an avatar does
        val page = follow(UserHomeActivity::class.java)
        waitOn(page, "the provider's profile and services") { shows(page, "小鹿") && shows(page, "王者荣耀") }
        // The order button on the provider's page leads to order creation, picked up by follow on
        // the next line.
        page.findViewById<View>(R.id.order).performClick()
        val create = follow(CreateOrderActivity::class.java)
        // Both the provider's service list and the buyer's balance load asynchronously; the order
        // cannot be confirmed until both are shown.
        waitOn(create, "the services and the balance") { shows(create, "聊天") && shows(create, "1000") }
        // Selects the service, and one press of plus gives the amount of 2 that the balance
        // assertion later relies on.
        tap(create, "王者荣耀")
        create.findViewById<View>(R.id.plus).performClick()

        // the serve time: tomorrow 09:30 in the day / hour / minute picker
        create.findViewById<View>(R.id.select_time).performClick()
        // The time chooser is a platform AlertDialog; its NumberPicker columns are collected in
        // view order as day, hour and minute.
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val columns = ArrayList<NumberPicker>()
        // Stops descending at a NumberPicker, so its inner views are never searched.
        fun walk(v: View) { if (v is NumberPicker) columns.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(picker.window!!.decorView)
        // Picks a column entry by its label, using the index of that label among the displayed
        // values.
        fun choose(column: NumberPicker, label: String) {
            // as a fling of the wheel does: the value changes and the next columns are refilled
            NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
                .apply { isAccessible = true }.invoke(column, column.displayedValues.indexOf(label), true)
        }
        // Day is chosen first, because choosing it refills the hour and minute columns that are
        // chosen next.
        choose(columns[0], "明天")
        choose(columns[1], "09")
        choose(columns[2], "30")
        // The positive button applies all three columns, and the screen then shows them as "明天
        // 09:30".
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitOn(create, "the chosen time") { shows(create, "明天 09:30") }
        // Builds the expected serve time in epoch seconds: now plus one day in the default time
        // zone, set to 09:30:00.000. A run on the 5th gives the 6th at 09:30 local time, divided
        // by 1000 to match the seconds stored in serve_time.
        val serveTime = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_MONTH, 1)
            set(java.util.Calendar.HOUR_OF_DAY, 9); set(java.util.Calendar.MINUTE, 30)
            set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis / 1000

        // Confirms the order; the backend is read only after the success toast, because the reply
        // is asynchronous.
        create.findViewById<View>(R.id.confirm).performClick()
        waitUntil("the order") { ShadowToast.getTextOfLatestToast() == "下单成功" }
        // 100000 fen less 2 rounds × 20 × 100 leaves 96000 fen.
        assertEquals(100000L - 2 * 20 * 100, backend.balanceFen(100004))
        val placed = api(100004, "GET", "/api2/finance/my_order")
        // The reply text is the failure message, so a mismatch shows what my_order actually
        // returned.
        assertTrue(placed, placed.contains("王者荣耀") && placed.contains("\"serve_time\":$serveTime"))
        // The provider's list of received orders names the customer by nickname.
        assertTrue(api(100001, "GET", "/api2/finance/order/gain").contains("大壮"))
    }

    @Test
    fun aProviderAcceptsAndCompletesAReceivedOrderInMyOrders() {
        // Two orders, so that one can be refused and the other accepted. Each takes 4000 fen,
        // leaving 92000 of the 100000.
        val first = orderFrom100004()
        val second = orderFrom100004()
        val home = seedLogin(100001)
        // The provider opens the order center from the self tab.
        tab(home, R.id.navigation_self, R.id.order_center_area).performClick()
        val orders = follow(OrdersActivity::class.java)
        // Switches to the received orders, where the provider's confirm and refuse buttons appear.
        orders.findViewById<View>(R.id.receive_orders).performClick()
        waitOn(orders, "the received orders") { shows(orders, "确认订单") && shows(orders, "拒绝订单") }
        // Taps the first refuse button in view order, which may belong to either order; hence the
        // count below rather than a fixed id.
        tap(orders, "拒绝订单")
        // refused (3): the customer gets that order's price back, the row shows it cancelled
        waitOn(orders, "refused, refunded") {
            // Exactly one order must be in status 3. The refund brings the balance back to 100000
            // − 2 × 4000 + 4000 = 96000, written here as 100000 − 4000.
            listOf(first, second).count { backend.orderStatus(it) == 3 } == 1 &&
                backend.balanceFen(100004) == 100000L - 4000 && shows(orders, "已取消")
        }
        // Picks whichever order was not refused.
        val id = if (backend.orderStatus(first) == 3) second else first
        // Status 0 is the pending state that the confirm button acts on.
        assertEquals(0, backend.orderStatus(id))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))   // past the quick-click guard
        tap(orders, "确认订单")
        // Status 1 means accepted; the row then offers to complete the order.
        waitOn(orders, "accepted") { backend.orderStatus(id) == 1 && shows(orders, "完成订单") }
        tap(orders, "完成订单")
        // Status 4 means completed by the provider.
        waitUntil("completed") { backend.orderStatus(id) == 4 }
    }

    @Test
    fun anOrderNotificationOpensTheDetailWhereTheProviderAcceptsIt() {
        // Placing the order gives provider 100001 a notification under the message tab's order
        // item.
        val id = orderFrom100004()
        val home = seedLogin(100001)
        tab(home, R.id.navigation_msg, R.id.session_order_item).performClick()
        val msgs = follow(OrderMsgActivity::class.java)
        waitOn(msgs, "the notification") { shows(msgs, "大壮") }
        tap(msgs, "大壮")
        val detail = follow(OrderDetailActivity::class.java)
        // "待接单" is the pending label; the confirm button is offered on the detail only while the
        // order is in this state.
        waitOn(detail, "the detail") { shows(detail, "待接单") }
        tap(detail, "确认订单")
        waitOn(detail, "accepted") { backend.orderStatus(id) == 1 && shows(detail, "进行中") }
        // The detail's more button starts a link intent rather than a screen of the app, so the
        // intent is read from the queue directly instead of being matched by class.
        detail.findViewById<View>(R.id.custom_action_bar_more).performClick()
        var qq: Intent? = null
        waitUntil("the customer-service QQ link") {
            qq = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; qq != null
        }
        // Checks only the scheme and query prefix of the started link; the uin value is not
        // asserted.
        assertTrue(qq!!.dataString!!.startsWith("mqqwpa://im/chat?chat_type=wpa&uin="))
    }

    @Test
    fun aShortBalanceOffersRechargeAndPlacesNothing() {
        val home = seedLogin(100003)   // balance 0
        CreateOrderActivity.startActivity(home, 100001L, "800001")   // as the home page's order button does
        val create = follow(CreateOrderActivity::class.java)
        // The price unit "币 / 局" appears once the service preselected through the start method has
        // loaded.
        waitOn(create, "the preselected service") { shows(create, "币 / 局") }
        create.findViewById<View>(R.id.confirm).performClick()
        // With too low a balance, confirming shows a dialog instead of placing an order.
        waitUntil("the recharge offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "去充值")
        // The recharge choice starts the recharge screen, which is not created here.
        awaitStart(RechargeActivity::class.java)
        // Neither a charge nor an order may result from the refused attempt.
        assertEquals(0L, backend.balanceFen(100003))
        assertFalse(api(100003, "GET", "/api2/finance/my_order?offset=0&count=20").contains("order_id"))
    }

    @Test
    fun aDispatchOrderIsListedAndJoinedAndItsSettingsAreKept() {
        // Provider 100001 posts a dispatch order into room 200001; 100004 then finds it in the
        // dispatch list under the message tab.
        api(100001, "POST", "/api2/media/send_order", "room_id" to 200001, "product_name" to "王者荣耀", "content" to "来个王者带飞")
        val home = seedLogin(100004)
        tab(home, R.id.navigation_msg, R.id.session_dispatch_item).performClick()
        val dispatch = follow(DispatchOrderActivity::class.java)
        waitOn(dispatch, "the dispatch order") { shows(dispatch, "来个王者带飞") }
        dispatch.findViewById<View>(R.id.custom_action_bar_more).performClick()
        val settings = follow(DispatchSettingActivity::class.java)
        // The test expects the defaults: mute off, and receiving in the room on.
        assertFalse(settings.findViewById<android.widget.Switch>(R.id.setting_mute).isChecked)
        assertTrue(settings.findViewById<android.widget.Switch>(R.id.setting_receive_in_room).isChecked)
        settings.findViewById<View>(R.id.setting_mute).performClick()
        settings.findViewById<View>(R.id.setting_receive_in_room).performClick()
        // Finishing returns to the dispatch list, and the settings screen is opened again to show
        // that the toggles outlive the activity.
        settings.finish()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))   // past the quick-click guard
        dispatch.findViewById<View>(R.id.custom_action_bar_more).performClick()
        val again = follow(DispatchSettingActivity::class.java)
        // The reopened screen and the static accessors on the following lines must both reflect
        // the toggled values.
        assertTrue(again.findViewById<android.widget.Switch>(R.id.setting_mute).isChecked)
        assertFalse(again.findViewById<android.widget.Switch>(R.id.setting_receive_in_room).isChecked)
        assertTrue(DispatchSettingActivity.isMute() && !DispatchSettingActivity.isReceiveInRoom())
        // Joining a dispatch order starts the live room.
        dispatch.findViewById<View>(R.id.join).performClick()
        awaitStart(LiveRoomActivity::class.java)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun aServiceDetailShowsTheVoiceSampleAndLeadsToAnOrderOfThatService() {
        // 100001's client has stored her voice sample as the storage SDK does and saved its address with the
        // service; here the test backend's storage address, as the production download host is out of reach
        val token = com.google.gson.JsonParser.parseString(api(100001, "GET", "/api2/file/gen_sign_url"))
            .asJsonObject.getAsJsonObject("token_info").get("sessionToken").asString
        // The sample is stored in the test backend's storage, under an object name of the test's
        // choosing.
        val url = backend.httpUrl() + "/cos/xdfile/v800002.aac"
        // Uploads the sample bytes with PUT, the way the app's client would store a voice file.
        OkHttpClient().newCall(Request.Builder().url(url).header("x-cos-security-token", token)
            .put(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), Microphone.SOUND))
            .build()).execute().close()
        // The voice field is itself a JSON string with path and seconds; seconds 8 is what the
        // detail shows as "8s".
        api(100001, "PUT", "/api2/finance/product", "product_id" to "800002", "voice" to "{\"path\":\"$url\",\"seconds\":8}")

        val home = seedLogin(100004)
        UserHomeActivity.startActivity(home, 100001L)
        val page = follow(UserHomeActivity::class.java)
        waitOn(page, "the services") { shows(page, "聊天") }
        // Tapping the service in the list opens its detail.
        tap(page, "聊天")
        val detail = follow(ServiceDetailActivity::class.java)
        waitOn(detail, "the detail with its voice sample") { shows(detail, "陪你聊到天亮") && shows(detail, "8s") }

        // a tap on the voice sample downloads it and plays the downloaded file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The create listener captures the MediaPlayer that the app creates, so that its shadow
        // state can be checked.
        var player: android.media.MediaPlayer? = null
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        // Every data source gets an 8000 ms duration and no preparation delay, so the shadow
        // player can prepare whatever file the app downloads.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0) }
        detail.findViewById<View>(R.id.service_detail_voice).performClick()
        // STARTED is reached only after the download has finished and the player has been
        // prepared.
        waitUntil("the downloaded sample playing") {
            player?.let { shadowOf(it).state == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED } == true
        }
        // The app chooses the file name, so the downloaded copy is found by its content among the
        // external storage files.
        val downloaded = android.os.Environment.getExternalStorageDirectory().listFiles()!!
            .filter { it.isFile && it.readBytes().contentEquals(Microphone.SOUND) }
        assertTrue(downloaded.any {
            // The player must play from the downloaded file, not from the remote address.
            org.robolectric.shadows.util.DataSource.toDataSource(it.absolutePath) == shadowOf(player!!).dataSource
        })
        // a second tap stops it
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))   // past the quick-click guard
        detail.findViewById<View>(R.id.service_detail_voice).performClick()
        // END is the MediaPlayer state after release, so the second tap releases the player rather
        // than pausing it.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player!!).state)

        detail.findViewById<View>(R.id.service_detail_chat).performClick()
        // The chat screen receives the provider's uid as a string extra.
        assertEquals("100001", awaitStart(ChatActivity::class.java).getStringExtra(ChatActivity.UID_KEY))
        detail.findViewById<View>(R.id.service_detail_order).performClick()
        // The order button passes the shown service's product id to order creation.
        assertEquals("800002", awaitStart(CreateOrderActivity::class.java).getStringExtra("EXTRA_PRODUCT_ID"))
    }

    @Test
    fun myOwnHomePageOffersPublishingAndTheProfileAndAnotherUsersPageItsMoreMenu() {
        val home = seedLogin(100004)
        // The small avatar on the self tab opens the user's own home page.
        tab(home, R.id.navigation_self, R.id.self_small_avatar).performClick()
        val mine = follow(UserHomeActivity::class.java)
        waitOn(mine, "my profile with its edit icon") { mine.findViewById<View>(R.id.edit)?.isShown == true }
        // Only one's own page offers publishing and hides the more button.
        assertTrue(shows(mine, "发布") && !mine.findViewById<View>(R.id.btn_more).isShown)
        mine.findViewById<View>(R.id.edit).performClick()
        follow(UserInfoDetailActivity::class.java)

        UserHomeActivity.startActivity(home, 100001L)
        val hers = follow(UserHomeActivity::class.java)
        waitOn(hers, "her profile") { shows(hers, "小鹿") }
        // Another user's page is the reverse: the more button is shown and publishing is not.
        assertTrue(hers.findViewById<View>(R.id.btn_more).isShown && !shows(hers, "发布"))
    }

    @Test
    fun myNicknameAndCityFromTheProvinceListAreSentAndShown() {
        val home = seedLogin(100004)
        // The edit button on the self tab opens profile editing.
        tab(home, R.id.navigation_self, R.id.btn_edit).performClick()
        val edit = follow(UserInfoDetailActivity::class.java)
        waitOn(edit, "my profile") { shows(edit, "大壮") }
        // Tapping the nickname row opens the editor that editNick and saveBtn belong to.
        tap(edit, "昵称")
        edit.editNick.setText("大壮二号")
        edit.saveBtn.performClick()
        // Both the screen and the backend's full profile must show the new nickname.
        waitOn(edit, "the new nickname") { shows(edit, "大壮二号") && api(100004, "GET", "/api2/user/user/100004/all").contains("大壮二号") }

        // The tap is repeated on every poll until the province dialog is showing, which covers the
        // time before the dialog can open.
        waitUntil("the province list") { tap(edit, "常住地"); ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val columns = ArrayList<NumberPicker>()
        fun walk(v: View) { if (v is NumberPicker) columns.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(picker.window!!.decorView)
        // The first column starts at 北京市, so confirming without a change picks it.
        assertEquals("北京市", columns[0].displayedValues[columns[0].value])
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Province and city are shown joined without a separator: 北京市 and 北京市 give 北京市北京市.
        waitOn(edit, "the city") { shows(edit, "北京市北京市") && api(100004, "GET", "/api2/user/user/100004/all").contains("北京市") }

        // a save that cannot be sent frees the screen again
        backend.stop()
        tap(edit, "昵称")
        edit.editNick.setText("大壮三号")
        edit.saveBtn.performClick()
        // The waiting overlay is shown synchronously as the save starts.
        assertEquals(View.VISIBLE, edit.waiting_container.visibility)
        // With the backend stopped the request fails, and that failure must hide the overlay
        // again.
        waitUntil("the waiting overlay hidden") { edit.waiting_container.visibility == View.GONE }
    }

    @Test
    fun mySignatureBirthdayAndAvatarFromTheAlbumAreSentAndShown() {
        // Puts a photo where the album picker can find it before the avatar is chosen.
        photoInMediaStore()
        val home = seedLogin(100004)
        tab(home, R.id.navigation_self, R.id.btn_edit).performClick()
        val edit = follow(UserInfoDetailActivity::class.java)
        waitOn(edit, "my profile") { shows(edit, "大壮") }
        // Fetches the user's full profile from the backend afresh on every call.
        fun profile() = api(100004, "GET", "/api2/user/user/100004/all")

        tap(edit, "个性签名")
        edit.editDec.setText("今晚一起开黑")
        edit.saveBtn.performClick()
        waitOn(edit, "the new signature") { shows(edit, "今晚一起开黑") && profile().contains("今晚一起开黑") }

        tap(edit, "生日")
        // The birthday row opens a platform DatePickerDialog.
        val picker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // Months count from zero, so 5 is June and the expected text is 1995-06-12.
        picker.updateDate(1995, 5, 12)
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitOn(edit, "the birthday") { shows(edit, "1995-06-12") && profile().contains("1995-06-12") }

        // Snapshot of the profile, taken so that the new avatar can be told apart from the old
        // one.
        val before = profile()
        tap(edit, "头像")
        pickTheAlbumPhotoFor(edit)
        waitUntil("the avatar uploaded and sent") {
            // Passes once the profile names a .png avatar that did not appear in the snapshot,
            // which proves the upload and the profile save both happened.
            Regex("\"small_avatar\":\"([^\"]+\\.png)\"").find(profile())?.groupValues?.get(1)?.let { !before.contains(it) } == true
        }
    }

    /** 100001's own service list, from the self tab. */
    private fun myServiceList(): ServiceListActivity {
        // Logs in as provider 100001, the seed user who owns both services.
        val home = seedLogin(100001)
        tab(home, R.id.navigation_self, R.id.setting_list)
        // The "我的服务" entry is found by its text after the self tab's setting list has been shown.
        waitOn(home, "the services entry") { shows(home, "我的服务") }
        tap(home, "我的服务")
        val list = follow(ServiceListActivity::class.java)
        // The list must show both seed services before the caller taps one.
        waitOn(list, "my services") { shows(list, "王者荣耀") && shows(list, "聊天") }
        return list
    }

    @Test
    fun theGradeTagsAndImageOfMyServiceAreSaved() {
        // Supplies the album photo used for the service image below.
        photoInMediaStore()
        tap(myServiceList(), "王者荣耀")
        val manage = follow(ServiceManageActivity::class.java)
        waitOn(manage, "the service") { shows(manage, "国服星耀，稳定上分") }
        manage.findViewById<View>(R.id.service_edit_info).performClick()
        // The info page opens with the seed grade 星耀 selected.
        waitOn(manage, "the info page with the seed grade") { shows(manage, "选择段位") && shows(manage, "星耀") }

        tap(manage, "选择段位")
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val columns = ArrayList<NumberPicker>()
        fun walk(v: View) { if (v is NumberPicker) columns.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(picker.window!!.decorView)
        // Index 4 is the grade that the screen shows as 钻石 and that the backend stores as
        // game_grade 5. The positive button then applies the column's current value.
        columns[0].value = 4
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitOn(manage, "the new grade") { shows(manage, "钻石") }

        val tags = manage.findViewById<ViewGroup>(R.id.service_manage_edit_info_tags_layout)
        // Returns the first tag chip whose text matches exactly; a missing tag throws.
        fun chip(text: String) = (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text == text }
        chip("耐心").performClick()
        chip("幽默").performClick()   // a fourth tag is refused
        assertEquals("最多选择3个", ShadowToast.getTextOfLatestToast())

        manage.findViewById<View>(R.id.service_manage_edit_info_img).performClick()
        pickTheAlbumPhotoFor(manage)
        // the upload ends the block progress
        waitUntil("the image uploaded") { manage.findViewById<View>(R.id.save_btn).isEnabled && manage.findViewById<View>(R.id.msg_view)?.isShown != true }

        manage.findViewById<View>(R.id.save_btn).performClick()
        waitUntil("the saved grade, tags and image") {
            val detail = api(100001, "GET", "/api2/finance/product/detail?product_id=800001")
            // The saved product must have grade 5, the accepted tag and not the refused one, and
            // its seed image p800001.png must be replaced.
            detail.contains("\"game_grade\":5") && detail.contains("耐心") && !detail.contains("幽默") && !detail.contains("p800001.png")
        }
        // After saving, the pager returns to its first page.
        waitUntil("the service page again") { manage.findViewById<androidx.viewpager.widget.ViewPager>(R.id.service_manage_vp).currentItem == 0 }
    }

    @Test
    fun myServiceListOpensAServiceWhoseDescriptionIsSaved() {
        val list = myServiceList()
        // The first status switch in the list may belong to either seed service, so the check
        // counts products instead of naming one.
        val first = list.findViewById<android.widget.Switch>(R.id.status)
        assertTrue(first.isChecked)
        first.performClick()
        // Exactly one of the two products must be stored with status 2, the switched-off state.
        waitUntil("the service switched off") {
            listOf("800001", "800002").count {
                api(100001, "GET", "/api2/finance/product/detail?product_id=$it").contains("\"status\":2")
            } == 1
        }
        // A second click must switch the same service back on, so that neither product is left at
        // status 2.
        first.performClick()
        waitUntil("the service switched on again") {
            first.isChecked && listOf("800001", "800002").none {
                api(100001, "GET", "/api2/finance/product/detail?product_id=$it").contains("\"status\":2")
            }
        }
        tap(list, "聊天")
        val manage = follow(ServiceManageActivity::class.java)
        waitOn(manage, "the service") { shows(manage, "陪你聊到天亮") }
        // Opens the description page, whose editor appears asynchronously.
        manage.findViewById<View>(R.id.service_edit_desc).performClick()
        waitUntil("the description editor") { manage.findViewById<View>(R.id.editText1)?.isShown == true }
        manage.findViewById<EditText>(R.id.editText1).setText("熬夜陪聊")
        // The save must show on the screen and reach product 800002's stored details.
        manage.findViewById<View>(R.id.save_btn).performClick()
        waitUntil("the saved description") {
            shows(manage, "熬夜陪聊") && api(100001, "GET", "/api2/finance/product/detail?product_id=800002").contains("熬夜陪聊")
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")   // the related moment below the service is laid out
    fun providersOfAServiceTypeAreFilteredBySexAndOpenTheirService() {
        val home = seedLogin(100004)
        // serviceConfigForName can find 王者荣耀 only once the list of service types has loaded.
        waitUntil("the service types") { ServiceFactory.configService.getServiceConfigList.isNotEmpty() }
        // Nothing in the app starts this screen: its own start method, as the unreferenced ServiceAdapter's item would
        ProviderListActivity.start(home, ServiceFactory.configService.serviceConfigForName("王者荣耀"))
        val providers = follow(ProviderListActivity::class.java)
        waitOn(providers, "the providers") { shows(providers, "小鹿") }
        // The more button opens the filter panel, whose choices are applied by its submit button.
        providers.findViewById<View>(R.id.custom_action_bar_more).performClick()
        providers.findViewById<View>(R.id.provider_list_filter_sex_chip_male).performClick()
        providers.findViewById<View>(R.id.provider_list_filter_submit).performClick()
        // the male filter's own answer, not only the list cleared for it
        waitOn(providers, "no male provider") { !shows(providers, "小鹿") && shows(providers, "这里空空如也！") }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))   // past the quick-click guard
        providers.findViewById<View>(R.id.custom_action_bar_more).performClick()
        providers.findViewById<View>(R.id.provider_list_filter_sex_chip_male).performClick()
        providers.findViewById<View>(R.id.provider_list_filter_sex_chip_female).performClick()
        providers.findViewById<View>(R.id.provider_list_filter_submit).performClick()
        // The male chip is tapped a second time before the female one is chosen.
        waitOn(providers, "the female provider") { shows(providers, "小鹿") }
        // the grade filter: her 王者荣耀 is 星耀 (game_grade 6)
        val grades = providers.findViewById<ViewGroup>(R.id.provider_list_filter_game_grade_chip_layout)
        // Returns the first grade chip whose text matches exactly.
        fun grade(text: String) = (0 until grades.childCount).map { grades.getChildAt(it) as TextView }.first { it.text == text }
        // Opens the filter panel again, taps the given grade chips and submits them.
        fun filter(vararg chips: String) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))   // past the quick-click guard
            providers.findViewById<View>(R.id.custom_action_bar_more).performClick()
            // The grade chips must be visible in the opened panel before they are tapped.
            assertTrue(grades.isShown)
            chips.forEach { grade(it).performClick() }
            providers.findViewById<View>(R.id.provider_list_filter_submit).performClick()
        }
        filter("王者")
        // 王者 is not her grade, so the female list turns empty.
        waitOn(providers, "no female 王者") { !shows(providers, "小鹿") && shows(providers, "这里空空如也！") }
        filter("王者", "星耀")
        waitOn(providers, "the female 星耀") { shows(providers, "小鹿") }
        tap(providers, "小鹿")
        val detail = follow(ServiceDetailActivity::class.java)
        waitOn(detail, "her service and its related moment") { shows(detail, "国服星耀，稳定上分") && shows(detail, "今晚八点语音房见，王者五排来人！") }
        detail.findViewById<View>(R.id.service_detail_img).performClick()
        // Tapping the service image opens a preview of that image's address.
        assertEquals(listOf("https://img.appfiles.example/seed/p800001.png"), awaitStart(
            com.gz1918.gamecp.component.album.SelectedImagePreviewActivity::class.java).getStringArrayExtra("EXTRA_SELECTED_URI_STRING_ARRAY")!!.toList())
        tap(detail, "今晚八点语音房见，王者五排来人！")
        // The related moment opens its detail with moment id 900001.
        assertEquals("900001", awaitStart(com.gz1918.gamecp.home_page.trend.TrendDetailActivity::class.java)
            .getStringExtra(com.gz1918.gamecp.home_page.trend.TrendDetailActivity.MOMENT_KEY))
    }

    @Test
    fun recommendedGameUsersAreListed() {
        val home = seedLogin(100004)
        // Nothing in the app starts this screen and it has no start method: started through the manifest
        home.startActivity(Intent(home, GameUserListActivity::class.java)
            .putExtra(GameUserListActivity.GAME_TYPE, GameUserListActivity.GAME_WZRY))
        val users = follow(GameUserListActivity::class.java)
        waitOn(users, "the game users") { shows(users, "小鹿") && shows(users, "甜甜") }
        // The filtrate button opens the filter dialog over the list.
        users.findViewById<View>(R.id.filtrate).performClick()
        assertTrue(users.findViewById<View>(R.id.dialog).isShown)
        // the sex choice only reports itself and submitting closes the dialog: the app's list
        // request (GameUserViewModel.fetch) carries no filter, so the list stays as it was
        tap(users, "女")
        assertEquals("selectedSex 2", ShadowToast.getTextOfLatestToast())
        tap(users, "确定")
        // Submitting hides both the dialog and the shade behind it.
        assertFalse(users.findViewById<View>(R.id.dialog).isShown || users.findViewById<View>(R.id.shadeView).isShown)
        assertTrue(shows(users, "小鹿") && shows(users, "甜甜"))
    }

    @Test
    fun aServiceIsAddedWithTheOldManageScreen() {
        val home = seedLogin(100003)
        // The name picker lists the service types, so they must have loaded first.
        waitUntil("the service types") { ServiceFactory.configService.getServiceConfigList.isNotEmpty() }
        // Nothing in the app starts this screen: its own start method
        ServiceManageActivityOld.startActivity(home, ServiceManageActivityOld.OP_ADD, null)
        val add = follow(ServiceManageActivityOld::class.java)
        add.findViewById<View>(R.id.nameWrap).performClick()
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val columns = ArrayList<NumberPicker>()
        fun walk(v: View) { if (v is NumberPicker) columns.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(picker.window!!.decorView)
        // The column is set by the index of the label, since only the confirmed value matters
        // here.
        columns[0].value = columns[0].displayedValues.indexOf("英雄联盟")
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitOn(add, "the chosen service") { shows(add, "英雄联盟") }
        add.findViewById<View>(R.id.btn_add).performClick()
        // The screen finishes itself once the new service has been added.
        waitUntil("the new service") { add.isFinishing }
        val json = api(100003, "GET", "/api2/finance/product/list")
        assertTrue(json.contains("英雄联盟"))
        // The pattern needs product_id to come directly before product_name in the listed JSON.
        val id = Regex("\"product_id\":\"(\\d+)\",\"product_name\":\"英雄联盟\"").find(json)!!.groupValues[1]

        // The screen is opened again in update mode with the new id, so the service can be
        // deleted.
        ServiceManageActivityOld.startActivity(home, ServiceManageActivityOld.OP_UPDATE,
            com.gz1918.gamecp.me.GameSeivice(id, "英雄联盟", null, 10, 0, "局"))
        val del = follow(ServiceManageActivityOld::class.java)
        del.findViewById<View>(R.id.btn_del).performClick()
        waitUntil("the confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The deletion takes effect only after the confirmation dialog's button is tapped.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitUntil("the deleted service") { del.isFinishing }
        assertFalse(api(100003, "GET", "/api2/finance/product/list").contains("英雄联盟"))
    }

    @Test
    fun aUsersHomePageFollowsUnfollowsReportsAndOpensChat() {
        val home = seedLogin(100004)
        UserHomeActivity.startActivity(home, 100001L)
        val page = follow(UserHomeActivity::class.java)
        // The seed data has the two users following each other and her profile verified.
        waitUntil("her profile, verified, followed each other") {
            shows(page, "小鹿") && page.findViewById<View>(R.id.verify)?.isShown == true &&
                page.findViewById<View>(R.id.followedEach)?.isShown == true
        }
        page.findViewById<View>(R.id.followedEach).performClick()
        waitUntil("unfollowed") { page.findViewById<View>(R.id.unfollowed)?.isShown == true }
        // After unfollowing, the backend reports liked_status_rel 0 between the two.
        assertTrue(api(100004, "GET", "/api2/friend/like/one/100001").contains("\"liked_status_rel\":0"))
        page.findViewById<View>(R.id.unfollowed).performClick()
        waitUntil("followed again") { page.findViewById<View>(R.id.followedEach)?.isShown == true }

        page.findViewById<View>(R.id.btn_more).performClick()
        // The more button opens a PopupWindow, and the report button is searched for in its
        // content view.
        val panel = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        panel.findViewById<View>(R.id.btn_report).performClick()
        waitOn(page, "the report reasons") { shows(page, "广告骚扰") }
        tap(page, "广告骚扰")
        // The toast confirms that the report was received.
        waitUntil("the report") { ShadowToast.getTextOfLatestToast() == "我们已收到你的举报信息~" }

        page.findViewById<View>(R.id.chat).performClick()
        assertEquals("100001", awaitStart(ChatActivity::class.java).getStringExtra(ChatActivity.UID_KEY))
    }

    @Test
    fun theCustomerCancelsAPendingOrderConfirmsADoneOneAndOrdersAgain() {
        val pending = orderFrom100004()
        val done = orderFrom100004()
        // Provider 100001 accepts and then completes the second order, leaving it in status 4,
        // where the customer is offered to confirm it.
        api(100001, "POST", "/api2/finance/order/status", "order_id" to done, "status" to 1)
        api(100001, "POST", "/api2/finance/order/status", "order_id" to done, "status" to 4)
        val home = seedLogin(100004)
        tab(home, R.id.navigation_self, R.id.order_center_area).performClick()
        val orders = follow(OrdersActivity::class.java)
        waitOn(orders, "my placed orders") { shows(orders, "取消订单") && shows(orders, "确认完成") }
        assertFalse(shows(orders, "确认订单"))   // accepting is the provider's
        tap(orders, "取消订单")
        // Cancelling moves the order to status 2 and refunds it: 100000 − 8000 + 4000 = 96000.
        waitUntil("cancelled, refunded") { backend.orderStatus(pending) == 2 && backend.balanceFen(100004) == 100000L - 4000 }
        tap(orders, "确认完成")
        // Status 5 is the customer's confirmation, after which the row offers to order again.
        waitOn(orders, "confirmed") { backend.orderStatus(done) == 5 && shows(orders, "再来一单") }
        tap(orders, "再来一单")
        // Ordering again preselects the same product 800001.
        assertEquals("800001", awaitStart(CreateOrderActivity::class.java).getStringExtra("EXTRA_PRODUCT_ID"))
    }

    @Test
    fun oneMoreOrderFromTheDetailIsNotOpenedAgainWhenTheDetailIsRecreated() {
        val done = orderFrom100004()
        // Provider accepts (1) and completes (4), then the customer confirms (5), the state in
        // which the detail offers to order again.
        api(100001, "POST", "/api2/finance/order/status", "order_id" to done, "status" to 1)
        api(100001, "POST", "/api2/finance/order/status", "order_id" to done, "status" to 4)
        api(100004, "POST", "/api2/finance/order/status", "order_id" to done, "status" to 5)
        val home = seedLogin(100004)
        OrderDetailActivity.startActivity(home, done)
        // The intent the app started is built into a controller, because Robolectric does not
        // create started activities itself and recreate needs a controller.
        val controller = org.robolectric.Robolectric.buildActivity(OrderDetailActivity::class.java,
            awaitStart(OrderDetailActivity::class.java)).setup()
        waitOn(controller.get(), "the detail") { shows(controller.get(), "再来一单") }
        tap(controller.get(), "再来一单")
        // Consumes the order screen's intent, so that only intents started later remain in the
        // queue.
        awaitStart(CreateOrderActivity::class.java)
        // Recreation runs the detail's setup again over the same state.
        controller.recreate()   // a rotation
        waitOn(controller.get(), "the detail again") { shows(controller.get(), "再来一单") }
        // generateSequence calls nextStartedActivity until it returns null, draining the queue.
        // Any order intent found there would mean the recreated detail repeated the navigation.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertFalse(started.any { it.component?.className == CreateOrderActivity::class.java.name })
    }

    /** The recorded voice introduction of a service. */
    @Test
    @Config(shadows = [Microphone::class])
    fun aRecordedVoiceIntroductionIsUploadedAndSavedWithTheService() {
        // Recording and saving the take need these permissions granted, or the recorder is not
        // offered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = seedLogin(100001)
        tab(home, R.id.navigation_self, R.id.setting_list)
        waitOn(home, "the services entry") { shows(home, "我的服务") }
        tap(home, "我的服务")
        val list = follow(ServiceListActivity::class.java)
        waitOn(list, "my services") { shows(list, "聊天") }
        tap(list, "聊天")
        val manage = follow(ServiceManageActivity::class.java)
        waitOn(manage, "the service") { shows(manage, "陪你聊到天亮") }
        manage.findViewById<View>(R.id.service_edit_desc).performClick()
        // the saved voice sample is deleted first: only then is the record button offered
        waitOn(manage, "the saved voice sample") { shows(manage, "8s") }
        // Deletes the saved sample, since the record button is offered only without one.
        manage.findViewById<View>(R.id.service_manage_edit_desc_voice_delete).performClick()
        val button = manage.findViewById<View>(R.id.service_manage_edit_desc_voice_btn)
        waitUntil("the voice recorder") { button.isShown }

        // A single-pointer event at (10, 10) with down and event time 0, recycled after it is
        // dispatched.
        fun touch(action: Int) = android.view.MotionEvent.obtain(0, 0, action, 10f, 10f, 0).let {
            button.dispatchTouchEvent(it); it.recycle()
        }
        // a take under four seconds is refused
        touch(android.view.MotionEvent.ACTION_DOWN)
        // The counter prefix matches any recording time below ten seconds.
        waitOn(manage, "recording") { shows(manage, "录制中 00:0") }
        touch(android.view.MotionEvent.ACTION_UP)
        // After the refusal the record button is offered again for a new take.
        waitOn(manage, "the take refused") { shows(manage, "录制时间太短，不少于3s") && button.isShown }

        // press and hold the record button for four seconds or more
        touch(android.view.MotionEvent.ACTION_DOWN)
        // Waits until the counter shows from 4 to 14 seconds before releasing.
        waitOn(manage, "four seconds recorded") { visibleTexts(manage).any { Regex("录制中 00:(0[4-9]|1[0-4])").matches(it) } }
        touch(android.view.MotionEvent.ACTION_UP)
        // The take is uploaded on release; the upload has ended when "录制完成" shows and the progress
        // message is gone.
        waitOn(manage, "the recording uploaded") {
            shows(manage, "录制完成") && manage.findViewById<View>(R.id.msg_view)?.isShown != true
        }
        // Reads the length label, for example "9s", dropping the s to get 9.
        val seconds = visibleTexts(manage).first { Regex("\\d+s").matches(it) }.dropLast(1).toInt()
        assertTrue("$seconds", seconds >= 4)

        manage.findViewById<View>(R.id.save_btn).performClick()
        // The voice entry inside details is itself a JSON string, so it is parsed a second time.
        fun savedVoice(): com.google.gson.JsonObject {
            val gson = com.google.gson.Gson()
            val detail = gson.fromJson(api(100001, "GET", "/api2/finance/product/detail?product_id=800002"),
                com.google.gson.JsonObject::class.java).getAsJsonObject("details")
            return gson.fromJson(detail.get("voice").asString, com.google.gson.JsonObject::class.java)
        }
        // the seed's voice sample until the new one is saved
        waitUntil("the recorded voice saved with the service") { !savedVoice().get("path").asString.contains("/seed/") }
        val voice = savedVoice()
        // The saved length must equal the seconds the screen showed.
        assertEquals(seconds, voice.get("seconds").asInt)
        val url = voice.get("path").asString
        assertTrue(url, url.startsWith("https://file.appfiles.example/"))
        // The stored file must hold exactly the bytes the recorder produced.
        org.junit.Assert.assertArrayEquals(Microphone.SOUND, storedBytes(url))
    }
}
