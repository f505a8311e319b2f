/*
 * Drives the app's message features end to end under Robolectric: it sets up state through the
 * backend's HTTP API, opens screens, and waits for the views to reflect that state. Peer stands
 * for any backend user and signs every request with that user's uid and token. Its call method
 * fails the test on any reply whose code is not 0. The helpers texts, row and tapRow find rows and
 * their tap targets by the visible text they show. relayout measures the window at a fixed 480x800
 * so the lists lay out their children before those helpers read them. Each test first stores a
 * login, then seeds messages, follows or orders through peers, and only then launches the home
 * screen.
 */
package com.gz1918.gamecp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.audio_room.call_room.CallRoomActivity
import com.gz1918.gamecp.session.ChatActivity
import com.gz1918.gamecp.order.OrderMsgActivity
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.session.DynamicMsgActivity
import com.gz1918.gamecp.session.NewsActivity
import com.gz1918.gamecp.session.RelationActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.zego.zegoaudioroom.ZegoAudioRoom
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.gz1918.gamecp.component.album.SelectAlbumFileActivity
import java.io.File
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProviders
import com.gz1918.gamecp.audio_room.call_room.CallRoomViewModel
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.media.MediaPlayer
import android.view.MotionEvent
import com.gz1918.gamecp.session.ChatMessageAdapter
import org.junit.Assert.assertArrayEquals
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The message tab, one-to-one chat, relations, moment notices and the voice call. */
class MessageJobsTest : AppTest() {

    /**
     * One client shared by every Peer call and by the raw storage upload in the received-voice
     * test.
     */
    private val http = OkHttpClient()

    /** Another user of the backend acting through its HTTP API. */
    inner class Peer(val ut: Array<String>, val nick: String) {
        // Registers a fresh user through backend.createUser and keeps the returned array, whose
        // element 0 is read as the uid and element 1 as the token. Peer is an inner class so it
        // can reach the test's backend and http members.
        constructor(phone: String, nick: String) : this(backend.createUser(phone, nick), nick)
        // Kept as a string; tests call toLong where the app or storeToken needs a number.
        val uid = ut[0]

        // Builds one authenticated request and returns the parsed JSON reply. For GET, the params
        // are joined into the query as-is, with no encoding step: ("from_uid" to 5, "last_id" to
        // "") gives "?from_uid=5&last_id=". With no params, the URL ends in a bare "?". Any other
        // method sends the params as a form body, each value turned into a string with toString.
        fun call(method: String, path: String, vararg params: Pair<String, Any>): JsonObject {
            val rb = Request.Builder().header("X-App-Uid", uid).header("X-App-Token", ut[1])
            if (method == "GET") {
                val q = params.joinToString("&") { "${it.first}=${it.second}" }
                rb.url(backend.httpUrl() + path + "?" + q)
            } else {
                val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second.toString()) } }.build()
                rb.method(method, form)
                rb.url(backend.httpUrl() + path)
            }
            // use closes the response after the body is read; the !! makes a response with no body
            // throw instead of returning.
            val body = http.newCall(rb.build()).execute().use { it.body()!!.string() }
            val json = Gson().fromJson(body, JsonObject::class.java)
            // The raw reply is the assertion message, so a failing API call shows the backend's
            // own error text.
            assertEquals(body, 0, json.get("code").asInt)
            return json
        }

        // Sends a message of type 1 from this peer to toUid; the history test reads type 1
        // messages as plain text.
        fun say(toUid: Any, text: String) = call("POST", "/api2/im_v2/users/$toUid", "type" to 1, "content" to text)
    }

    /** storedLogin, keeping the user's token for its own HTTP calls. */
    private fun storedLoginAs(phone: String, nick: String): Peer {
        // Creates the user, then stores its uid and token as the app's saved login, so the app
        // starts signed in as this user. The returned Peer lets the test query the API as the same
        // user.
        val me = Peer(phone, nick)
        storeToken(me.uid.toLong(), me.ut[1])
        return me
    }

    /**
     * Walks the tree depth-first and collects, in order, the text of every visible TextView whose
     * text is not blank. A view that is not VISIBLE hides its whole subtree, so hidden badges are
     * skipped. EditTexts count too, because they are TextViews.
     */
    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(x: View) {
            if (x.visibility != View.VISIBLE) return
            if (x is TextView && x.text.isNotBlank()) out.add(x.text.toString())
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        // The result holds whole texts, so a contains check is an exact match: a row showing "12"
        // does not match "1".
        return out
    }

    /** The row of a RecyclerView that shows [text]. */
    private fun row(list: RecyclerView, text: String): View? {
        // Only the list's attached children are searched, so a row that is not laid out, or has
        // scrolled out, is not found; callers relayout first. The first matching child wins.
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (texts(child).contains(text)) return child
        }
        return null
    }

    /** Taps the row showing [text] where it takes the tap (SwipeRecyclerView wraps each row). */
    private fun tapRow(list: RecyclerView, text: String) {
        // Pre-order search from the row down. It returns the first view that has a click listener
        // and whose own visible texts include text, which may be the row itself.
        fun find(v: View): View? {
            if (v.hasOnClickListeners() && texts(v).contains(text)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // Both !! throw when no row shows the text or no clickable view inside it does, which
        // fails the test at this point.
        find(row(list, text)!!)!!.performClick()
    }

    private fun relayout(a: Activity) {
        // Measures and lays out the whole window with exact specs, so views hidden or added since
        // the last pass get real sizes and the lists bind their visible rows.
        val d = a.window.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 480, 800)
    }

    private fun homeOnMsgTab(): HomePageActivity {
        // Starts the app through the base class's launch, takes the home screen that follows, and
        // switches it to the message tab.
        launch()
        val home = follow(HomePageActivity::class.java)
        home.findViewById<View>(R.id.navigation_msg).performClick()
        return home
    }

    /**
     * Null when the badge view is missing or not VISIBLE; otherwise its text, such as "3".
     */
    private fun homeBadge(home: HomePageActivity): String? =
        home.findViewById<TextView>(R.id.notifications_badge)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun sessionRow(home: HomePageActivity, nick: String): View? {
        // Lays out first so that a session pushed since the last pass is a child of the list.
        relayout(home)
        return row(home.findViewById(R.id.list_msg), nick)
    }

    /** A seed user of the backend (stubs/backend/seed.json) acting through its HTTP API. */
    private fun seedPeer(uid: Long, nick: String) = Peer(arrayOf("$uid", "seed-token-$uid"), nick)

    @Test
    fun messageTabShowsSessionsCountsAndAPushRaisesThem() {
        // The stored login is kept as a Peer so the test can also create a product as this user.
        val my = storedLoginAs("13900000001", "测试用户")
        val me = my.uid.toLong()
        val peer = Peer("13900000002", "小红")
        // Sent before the home screen opens, so the count of 1 comes from the first load and not
        // from a push.
        peer.say(me, "你好呀")
        val home = homeOnMsgTab()
        waitUntil("the session of 小红 with its unread count") {
            sessionRow(home, "小红")?.let { texts(it).containsAll(listOf("你好呀", "1")) } == true
        }
        assertEquals("1", homeBadge(home))
        // The second message is sent only after the websocket is online, so its arrival checks the
        // push path.
        waitUntil("the websocket to log in") { backend.isOnline(me) }

        // The row must now show the newest text and an unread count of 2, and the home badge must
        // follow.
        peer.say(me, "在吗")
        waitUntil("the pushed message to raise the counts") {
            sessionRow(home, "小红")?.let { texts(it).containsAll(listOf("在吗", "2")) } == true
        }
        assertEquals("2", homeBadge(home))

        // an order of my service: its order_msg push raises the order messages' count; opening them clears it
        val product = my.call("POST", "/api2/finance/product", "product_name" to "王者荣耀", "price" to 20)
            .get("product_id").asString
        // A second, existing user buys the product just created. The app should then receive an
        // order message for the seller, so the badge grows from 2 to 3.
        seedPeer(100004, "大壮").call("POST", "/api2/finance/buy", "price" to 20, "to_uid" to me, "serve_time" to 0,
            "amount" to 1, "product_name" to "王者荣耀", "product_id" to product)
        // The order row is looked up again after each relayout, so the checks read the current
        // view tree.
        fun orderRow(): View { relayout(home); return home.findViewById(R.id.session_order_item) }
        // Null while the unread view is not shown, which is how the cleared state is detected.
        fun orderUnread() = orderRow().findViewById<TextView>(R.id.unread).takeIf { it.isShown }?.text?.toString()
        waitUntil("the order messages' count") { orderUnread() == "1" }
        assertEquals("3", homeBadge(home))
        orderRow().performClick()
        follow(OrderMsgActivity::class.java)
        // Opening the order messages must drop the order count and return the badge to the 2
        // unread chat messages.
        waitUntil("the order count cleared") { orderUnread() == null && homeBadge(home) == "2" }
        waitUntil("the order messages read at the backend") {
            my.call("GET", "/api2/finance/order/msg/unread").get("count").asInt == 0
        }
    }

    @Test
    fun chatShowsHistorySendsTextAndShowsAPushedMessage() {
        // storedLogin returns the uid as a number here, unlike storedLoginAs, which returns a
        // Peer.
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        peer.say(me, "你好呀")
        val home = homeOnMsgTab()
        waitUntil("the session of 小红") { sessionRow(home, "小红") != null }
        // Waiting for the websocket before opening the chat lets the last step check a message
        // pushed into an open chat.
        waitUntil("the websocket to log in") { backend.isOnline(me) }
        tapRow(home.findViewById(R.id.list_msg), "小红")

        val chat = follow(ChatActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.messages_recyclerview)
        waitUntil("the history") { relayout(chat); row(list, "你好呀") != null }

        // opening the chat marked the peer's message read
        assertEquals(1, peer.call("GET", "/api2/im_v2/user/messages", "from_uid" to me, "last_id" to "", "count" to 1)
            .getAsJsonArray("im_msgs")[0].asJsonObject.get("read_status").asInt)

        // Leading spaces are typed on purpose; the peer later expects the sent text without them.
        val edit = chat.findViewById<EditText>(R.id.editText)
        edit.setText("  晚上开黑")
        // The cursor is moved to the end so the emoji goes after the typed text, as the expected
        // value checks.
        edit.setSelection(edit.length())
        chat.findViewById<View>(R.id.input_emoji).performClick()
        val emojis = chat.findViewById<RecyclerView>(R.id.emojiRecyclerview)
        // The panel must be shown and bound with at least two items, because the second one is
        // tapped.
        waitUntil("the emoji panel") { relayout(chat); emojis.isShown && emojis.childCount > 1 }
        emojis.getChildAt(1).findViewById<View>(R.id.emojiText).performClick()
        assertEquals("  晚上开黑😋", edit.text.toString())
        chat.findViewById<View>(R.id.sendButton).performClick()
        // The content read at the peer has no leading spaces, so the chat must strip them before
        // sending.
        waitUntil("the sent text at the peer") {
            peer.call("GET", "/api2/im_v2/user/messages", "from_uid" to me, "last_id" to "", "count" to 1)
                .getAsJsonArray("im_msgs")[0].asJsonObject.get("content").asString == "晚上开黑😋"
        }
        // Sending must also empty the input field.
        assertTrue(chat.findViewById<EditText>(R.id.editText).text.isEmpty())

        peer.say(me, "好的")
        waitUntil("the pushed message in the chat") { relayout(chat); row(list, "好的") != null }
    }

    @Test
    fun fansListFollowsBackAndTheListsFollowTheChange() {
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        // The peer follows the user with status 1, which puts the peer on the user's fans list.
        peer.call("POST", "/api2/friend/like/one/$me", "status" to 1, "source" to 100)
        val home = homeOnMsgTab()
        home.findViewById<View>(R.id.btn_contacts).performClick()
        val relation = follow(RelationActivity::class.java)
        relation.findViewById<View>(R.id.fans).performClick()
        val fans = relation.findViewById<RecyclerView>(R.id.fansRecyclerView)
        waitUntil("小红 among the fans") { relayout(relation); row(fans, "小红") != null }
        // The follow button of a fan's row follows back; the row should then switch to the
        // mutual-follow view.
        row(fans, "小红")!!.findViewById<View>(R.id.unfollowed).performClick()
        waitUntil("the mutual follow shown") {
            relayout(relation)
            row(fans, "小红")?.findViewById<View>(R.id.followedEach)?.visibility == View.VISIBLE
        }
        // The backend's relation value is 2 for a mutual follow, against 1 after the unfollow
        // below.
        assertEquals(2, peer.call("GET", "/api2/friend/like/one/$me").get("liked_status_rel").asInt)

        // now friends: the friends tab, pulled down, lists 小红
        relation.findViewById<View>(R.id.friends).performClick()
        // Refreshing the friends tab makes it load the new mutual follow into the list.
        relation.findViewById<TwinklingRefreshLayout>(R.id.friendRefreshLayout).startRefresh()
        val friends = relation.findViewById<RecyclerView>(R.id.friendRecyclerView)
        waitUntil("小红 among the friends") { relayout(relation); row(friends, "小红") != null }

        relation.findViewById<View>(R.id.following).performClick()
        val following = relation.findViewById<RecyclerView>(R.id.followingRecyclerView)
        // the page was loaded when the screen opened: the user pulls it down to refresh
        relation.findViewById<TwinklingRefreshLayout>(R.id.followingRefreshLayout).startRefresh()
        waitUntil("小红 among the followed") { relayout(relation); row(following, "小红") != null }
        // Tapping the mutual-follow view unfollows; the row should then switch back to the follow
        // button.
        row(following, "小红")!!.findViewById<View>(R.id.followedEach).performClick()
        waitUntil("the unfollow shown") {
            relayout(relation)
            row(following, "小红")?.findViewById<View>(R.id.unfollowed)?.visibility == View.VISIBLE
        }
        assertEquals(1, peer.call("GET", "/api2/friend/like/one/$me").get("liked_status_rel").asInt)
    }

    @Test
    fun momentNoticesShowAndOpeningThemClearsTheCount() {
        val me = storedLoginAs("13900000001", "测试用户")
        // A moment is published as the user, then liked and commented on by the peer, which makes
        // two notices.
        val momentId = me.call("POST", "/api2/moments/publish", "content" to "周末上分").get("moment_id").asString
        val peer = Peer("13900000002", "小红")
        peer.call("PUT", "/api2/moments/like", "style" to 0, "like_id" to momentId)
        peer.call("POST", "/api2/moments/reply", "moment_id" to momentId, "comment_content" to "带我一个")
        val home = homeOnMsgTab()
        // The dynamic messages row must show the count 2 for the like and the comment together.
        waitUntil("the dynamic row with 2 notices") {
            relayout(home)
            row(home.findViewById(R.id.list_msg), "动态消息")?.let { texts(it).contains("2") } == true
        }
        row(home.findViewById(R.id.list_msg), "动态消息")!!.findViewById<View>(R.id.session_dynamic_item).performClick()
        val notices = follow(DynamicMsgActivity::class.java)
        waitUntil("the comment among the notices") { relayout(notices); texts(notices.window.decorView).contains("带我一个") }
        // the like is a row of its own: 小红, without a comment; a tap opens the liked moment
        val list = notices.findViewById<RecyclerView>(R.id.comment_recyclerView)
        // Rows that show the peer's nick; the comment row and the like row both do, hence the
        // expected count of 2.
        fun rowsOfRed() = (0 until list.childCount).map { list.getChildAt(it) }.filter { texts(it).contains("小红") }
        waitUntil("the like row") { relayout(notices); rowsOfRed().size == 2 }
        // The row without the comment text is the like; tapping it must open the liked moment.
        rowsOfRed().single { !texts(it).contains("带我一个") }.performClick()
        var detail: Intent? = null
        waitUntil("the moment's detail started") {
            // nextStartedActivity removes the intent it returns, so the loop keeps the first
            // non-null one.
            detail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            detail != null
        }
        assertEquals(TrendDetailActivity::class.java.name, detail!!.component?.className)
        assertEquals(momentId, detail!!.getStringExtra(TrendDetailActivity.MOMENT_KEY))
        // Opening the notices must also mark both the comment and like counts read at the backend.
        waitUntil("the counts read at the backend") {
            me.call("GET", "/api2/moments/notice/new_count").let {
                it.get("comment_count").asInt == 0 && it.get("like_count").asInt == 0
            }
        }
    }

    /** NewsActivity is started by nothing in the app: only through the manifest (explicit intent). */
    @Test
    fun newsScreenListsNewFans() {
        val me = storedLogin()
        // A follow from a new user, which the new-fans screen must list.
        Peer("13900000002", "小红").call("POST", "/api2/friend/like/one/$me", "status" to 1, "source" to 100)
        launch()
        // Waiting for the home screen first lets the app finish its startup before NewsActivity is
        // built directly.
        follow(HomePageActivity::class.java)
        // Built with the NEW_FANS type extra, which selects the new-fans list and its title
        // NEW_FANS_NAME.
        val news = Robolectric.buildActivity(NewsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewsActivity::class.java)
                .putExtra(NewsActivity.NEW_TYPE, NewsActivity.NEW_FANS)).setup().get()
        waitUntil("小红 among the new fans") { relayout(news); texts(news.window.decorView).contains("小红") }
        assertTrue(texts(news.window.decorView).contains(NewsActivity.NEW_FANS_NAME))
    }

    /** CallRoomActivity is started by nothing in the app: only through its own startActivity. */
    @Test
    fun voiceCallConnectsWhenThePeerJoinsAndEndsWhenItLeaves() {
        storedLogin()
        val peer = Peer("13900000002", "小红")
        launch()
        val home = follow(HomePageActivity::class.java)
        // The call room is opened as the caller, with room id "call-1" and the peer's uid.
        CallRoomActivity.startActivity(home, "call-1", peer.uid.toLong(), false)
        val call = follow(CallRoomActivity::class.java)
        // setUser is called on the class, so the client created next joins as the peer.
        ZegoAudioRoom.setUser(peer.uid, peer.nick)
        val peerClient = ZegoAudioRoom().apply { setUserStateUpdate(true) }
        // The peer's client joins the same room id; that join should move the call's state to
        // CONNECTED.
        peerClient.loginRoom("call-1", null)
        waitUntil("the call to connect") {
            // Reads the activity's own CallRoomViewModel, the same instance the screen observes.
            ViewModelProviders.of(call).get(CallRoomViewModel::class.java).status.value == CallRoomViewModel.Status.CONNECTED
        }
        // The peer leaving the room should end the call and finish the screen.
        peerClient.logoutRoom()
        waitUntil("the call screen to close") { call.isFinishing }
    }

    @Test
    fun anImageMessageWithoutItsSizeStillShowsInTheChat() {
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        // An image message whose width and height are 0; the chat must still add a row for it.
        val image = JsonObject().apply {
            addProperty("path", "https://img.appfiles.example/seed/r200001.png"); addProperty("width", 0); addProperty("height", 0)
        }
        // Type 3 is an image message, and its content is the JSON text of the object above.
        peer.call("POST", "/api2/im_v2/users/$me", "type" to 3, "content" to image.toString())
        val home = homeOnMsgTab()
        waitUntil("the session of 小红") { sessionRow(home, "小红") != null }
        tapRow(home.findViewById(R.id.list_msg), "小红")
        val chat = follow(ChatActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.messages_recyclerview)
        waitUntil("the image bubble") { relayout(chat); list.childCount > 0 }
    }

    @Test
    fun readAllClearsEveryCountAndASwipeDeletesASession() {
        val me = storedLoginAs("13900000001", "测试用户")
        val red = Peer("13900000002", "小红")
        val blue = Peer("13900000003", "小蓝")
        // Two unread messages from two peers, a new fan and a dispatch order, so both counts and
        // the dot have something to clear.
        red.say(me.uid, "你好呀")
        blue.say(me.uid, "约吗")
        Peer("13900000004", "小绿").call("POST", "/api2/friend/like/one/${me.uid}", "status" to 1, "source" to 100)
        seedPeer(100001, "小鹿").call("POST", "/api2/media/send_order", "room_id" to 200001, "product_name" to "王者荣耀",
            "content" to "来个王者带飞")
        val home = homeOnMsgTab()
        // Read on every call, because the dot's visibility changes after read-all.
        fun dispatchDot() = home.findViewById<View>(R.id.dispatch_unread).visibility
        // two unread messages and one new fan; a dot for the new dispatch order
        waitUntil("the badge of 3") { homeBadge(home) == "3" && sessionRow(home, "小蓝") != null }
        waitUntil("the new-dispatch dot") { relayout(home); dispatchDot() == View.VISIBLE }

        home.findViewById<View>(R.id.btn_read_all).performClick()
        waitUntil("the confirm dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_confirm) != null }
        // The action runs only after the dialog's confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // Cleared means no badge at all, no "1" left in the first peer's row, and the dot GONE,
        // not just INVISIBLE.
        waitUntil("the counts cleared") {
            homeBadge(home) == null && sessionRow(home, "小红")?.let { !texts(it).contains("1") } == true &&
                dispatchDot() == View.GONE
        }
        // Read-all must also clear the new-fans count at the backend.
        assertEquals(0, me.call("GET", "/api2/friend/like/fans/new").get("count").asInt)
        // With nothing left unread, a second tap only shows a toast and opens no dialog.
        home.findViewById<View>(R.id.btn_read_all).performClick()
        assertEquals("没有未读的消息~", ShadowToast.getTextOfLatestToast())

        // swipe the row of 小红 open and tap its delete button
        val redRow = sessionRow(home, "小红")!!
        // The second child of the row's right swipe menu is taken as the delete button and tapped
        // directly.
        redRow.findViewById<ViewGroup>(R.id.swipe_right).getChildAt(1).performClick()
        waitUntil("the session of 小红 gone") { sessionRow(home, "小红") == null }
        assertTrue(sessionRow(home, "小蓝") != null)
        // Only the other peer's session should remain at the backend.
        val left = me.call("GET", "/api2/im_v2/user/sessions", "offset" to 0, "count" to 20).getAsJsonArray("infos")
        assertEquals(left.toString(), 1, left.size())
    }

    @Test
    fun theSystemChatIsPinnedOnTopAndCannotBeAnswered() {
        val me = storedLogin()
        Peer("13900000002", "小红").say(me, "你好呀")
        val home = homeOnMsgTab()
        // The system session's title comes from the app's own string resource, not from a literal.
        val system = RuntimeEnvironment.getApplication().getString(R.string.system_msg)
        waitUntil("the system session above 小红") {
            relayout(home)
            val list = home.findViewById<RecyclerView>(R.id.list_msg)
            val sys = row(list, system)
            val red = row(list, "小红")
            // The list's children are in layout order, so a lower child index means the row sits
            // higher on screen.
            sys != null && red != null && list.indexOfChild(sys) < list.indexOfChild(red)
        }
        tapRow(home.findViewById(R.id.list_msg), system)
        val chat = follow(ChatActivity::class.java)
        // The system chat opens with the system title; its input bar and extra-actions button must
        // be GONE, so it cannot be answered.
        assertEquals(system, chat.findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals(View.GONE, chat.findViewById<View>(R.id.edit_bar).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.im_more).visibility)
    }

    private fun openChatWith(peer: Peer, me: Long): ChatActivity {
        // The peer writes first, so a session exists to open. Later tests also use this text as
        // the last message to prove that nothing newer was sent.
        peer.say(me, "发张图看看")
        val home = homeOnMsgTab()
        waitUntil("the session of ${peer.nick}") { sessionRow(home, peer.nick) != null }
        tapRow(home.findViewById(R.id.list_msg), peer.nick)
        return follow(ChatActivity::class.java)
    }

    /**
     * The newest message of the conversation, read through the peer's API with count 1; element 0
     * is taken as the latest.
     */
    private fun lastMessageAt(peer: Peer, me: Long): JsonObject =
        peer.call("GET", "/api2/im_v2/user/messages", "from_uid" to me, "last_id" to "", "count" to 1)
            .getAsJsonArray("im_msgs")[0].asJsonObject

    @Test
    fun anImageFromTheAlbumIsUploadedAndSent() {
        // A photo must be in the media store before the album screen queries it.
        photoInMediaStore()
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        val chat = openChatWith(peer, me)
        chat.findViewById<View>(R.id.input_image).performClick()
        val album = follow(SelectAlbumFileActivity::class.java)
        val grid = album.findViewById<RecyclerView>(R.id.thumbs_recycler_view)
        // Two items: the camera entry at index 0 and the single photo at index 1.
        waitUntil("the camera entry and the photo") { grid.adapter?.itemCount == 2 && grid.childCount == 2 }
        grid.getChildAt(1).findViewById<View>(R.id.check_container).performClick()
        // "1/9" shows one photo selected out of the limit the screen allows.
        waitUntil("the photo checked") { album.findViewById<TextView>(R.id.selected_flag).text.toString() == "1/9" }
        album.findViewById<View>(R.id.next_step).performClick()
        // the result crosses processes as a parcel, as Android delivers it
        val parcel = android.os.Parcel.obtain()
        shadowOf(album).resultIntent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The extras class loader is set so parcelable extras can be read back with the app's
        // classes.
        val result = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
        parcel.recycle()
        // Delivers the album's result to the chat as the reply to the request the chat started.
        shadowOf(chat).receiveResult(album.intent, shadowOf(album).resultCode, result)

        // Type 3 at the peer means the image was sent after its upload.
        waitUntil("the image message at the peer") { lastMessageAt(peer, me).get("type").asInt == 3 }
        val info = Gson().fromJson(lastMessageAt(peer, me).get("content").asString, JsonObject::class.java)
        // The sent content must carry the image's width 40 and height 30.
        assertEquals(40, info.get("width").asInt)
        assertEquals(30, info.get("height").asInt)
        // the uploaded image's download address, no longer the local file
        val url = info.get("path").asString
        assertTrue(url, url.startsWith("https://") && url.endsWith(".png"))
    }

    private fun touch(v: View, action: Int, y: Float = 10f, x: Float = 10f) {
        // The downTime and eventTime are 0, and there is no metaState. Note that y comes before x
        // in this helper's parameters, so touch(v, ACTION_DOWN, 50f) sets y to 50.
        val e = MotionEvent.obtain(0, 0, action, x, y, 0)
        v.dispatchTouchEvent(e)
        e.recycle()
    }

    /** The chat with [peer], its voice panel open and the microphone allowed. */
    private fun openVoicePanel(peer: Peer, me: Long): ChatActivity {
        val chat = openChatWith(peer, me)
        // Both permissions are granted before the voice button is tapped, so the panel opens
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chat.findViewById<View>(R.id.input_voice).performClick()
        waitUntil("the voice panel") { relayout(chat); chat.findViewById<View>(R.id.voice_container).isShown }
        return chat
    }

    @Test
    @Config(shadows = [Microphone::class])
    fun aVoiceMessageIsRecordedUploadedSentAndPlayedBack() {
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        val chat = openVoicePanel(peer, me)

        // press and hold the record button, release it after a second or more
        val button = chat.findViewById<View>(R.id.start_record)
        touch(button, MotionEvent.ACTION_DOWN)
        val tip = chat.findViewById<TextView>(R.id.record_tip)
        // A tip of 00:01 to 00:09 means at least one second has been recorded.
        waitUntil("a second recorded") { Regex("00:0[1-9]").matches(tip.text) }
        touch(button, MotionEvent.ACTION_UP)

        // Type 2 is a voice message, and it reaches the peer only after its upload.
        waitUntil("the voice message at the peer") { lastMessageAt(peer, me).get("type").asInt == 2 }
        val info = Gson().fromJson(lastMessageAt(peer, me).get("content").asString, JsonObject::class.java)
        val seconds = info.get("seconds").asInt
        assertTrue("$seconds", seconds >= 1)
        // the download address of the uploaded recording, whose bytes the storage holds
        val url = info.get("path").asString
        assertTrue(url, url.startsWith("https://file.appfiles.example/") && url.endsWith(".aac"))
        // The bytes stored at the sent address must equal Microphone.SOUND exactly.
        assertArrayEquals(Microphone.SOUND, storedBytes(url))

        // a tap on the voice bubble plays the recording
        var player: MediaPlayer? = null
        // Captures the player the chat creates, so its state and data source can be checked.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        // Gives the shadow player a duration in milliseconds: 3 seconds gives 3000.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(seconds * 1000, 0) }
        val list = chat.findViewById<RecyclerView>(R.id.messages_recyclerview)
        // The voice bubble shows its length as seconds followed by a double quote, for example 3".
        waitUntil("the voice bubble") { relayout(chat); row(list, "$seconds\"") != null }
        row(list, "$seconds\"")!!.findViewById<View>(R.id.bubble_view).performClick()
        waitUntil("the recording playing") { player?.let { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } == true }
        // Playback of one's own message uses the local recording at Microphone.lastPath, not the
        // uploaded copy.
        assertEquals(DataSource.toDataSource(Microphone.lastPath), shadowOf(player!!).dataSource)
    }

    @Test
    @Config(shadows = [Microphone::class])
    fun aTooShortOrDraggedAwayRecordingIsNotSent() {
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        val chat = openVoicePanel(peer, me)
        val button = chat.findViewById<View>(R.id.start_record)
        val tip = chat.findViewById<TextView>(R.id.record_tip)

        // pressed and released at once
        touch(button, MotionEvent.ACTION_DOWN)
        // Releasing at once records under a second, which must show the too-short toast and send
        // nothing.
        touch(button, MotionEvent.ACTION_UP)
        assertEquals(chat.getString(R.string.voice_too_short), ShadowToast.getTextOfLatestToast())

        // held, dragged past the button's right edge and released there
        touch(button, MotionEvent.ACTION_DOWN)
        waitUntil("a second recorded") { Regex("00:0[1-9]").matches(tip.text) }
        // Dragged 20 pixels past the button's right edge, the tip must switch to
        // release-to-delete.
        touch(button, MotionEvent.ACTION_MOVE, x = button.width + 20f)
        assertEquals(chat.getString(R.string.release_to_delete), tip.text.toString())
        touch(button, MotionEvent.ACTION_UP, x = button.width + 20f)
        // Releasing outside the button drops the recording and resets the tip.
        assertEquals(chat.getString(R.string.press_to_say), tip.text.toString())

        // Nothing sent: no voice message in the chat's adapter, and the last message at the
        // backend is still the peer's opening text.
        assertTrue((chat.findViewById<RecyclerView>(R.id.messages_recyclerview).adapter as ChatMessageAdapter)
            .messages.none { it.type == 2 })
        assertEquals("发张图看看", lastMessageAt(peer, me).get("content").asString)
    }

    @Test
    fun aReceivedVoiceMessageIsDownloadedPlayedAndMarkedHeard() {
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        // the peer's client stores its recording as the storage SDK does (PUT with the session token) and sends
        // its address; here the test backend's storage address, as the production download host is out of reach
        val token = peer.call("GET", "/api2/file/gen_sign_url").getAsJsonObject("token_info").get("sessionToken").asString
        val url = backend.httpUrl() + "/cos/xdfile/peervoice.aac"
        // The recording is stored with a PUT of Microphone.SOUND and the token in its header; the
        // response is closed right away.
        http.newCall(Request.Builder().url(url).header("x-cos-security-token", token)
            .put(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), Microphone.SOUND))
            .build()).execute().close()
        val voice = JsonObject().apply { addProperty("path", url); addProperty("seconds", 3) }
        // A voice message of 3 seconds that points to the stored recording.
        peer.call("POST", "/api2/im_v2/users/$me", "type" to 2, "content" to voice.toString())

        val home = homeOnMsgTab()
        waitUntil("the session of 小红") { sessionRow(home, "小红") != null }
        tapRow(home.findViewById(R.id.list_msg), "小红")
        val chat = follow(ChatActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.messages_recyclerview)
        // The unheard marker of the 3" bubble, or null while that row is not laid out.
        fun unheard() = row(list, "3\"")?.findViewById<View>(R.id.unread_view)?.visibility
        waitUntil("the voice bubble, not heard yet") { relayout(chat); unheard() == View.VISIBLE }

        // Granted before the tap so the app can write the downloaded file to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        // A 3000 ms duration for the shadow player, matching the message's 3 seconds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        row(list, "3\"")!!.findViewById<View>(R.id.bubble_view).performClick()
        waitUntil("the downloaded voice playing") { player?.let { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } == true }
        // Files in external storage whose bytes equal the recording; one of them must be the
        // player's data source, so playback used a downloaded copy.
        val downloaded = Environment.getExternalStorageDirectory().listFiles()!!.filter { it.isFile && it.readBytes().contentEquals(Microphone.SOUND) }
        assertTrue(downloaded.any { DataSource.toDataSource(it.absolutePath) == shadowOf(player!!).dataSource })
        // Once heard, the marker must be GONE and the backend's vr_status must be 1.
        waitUntil("marked heard, on the screen and at the backend") {
            relayout(chat); unheard() == View.GONE && lastMessageAt(peer, me).get("vr_status").asInt == 1
        }
    }

    @Test
    fun pullingTheChatDownLoadsTheOlderPageOfHistory() {
        val me = storedLogin()
        val peer = Peer("13900000002", "小红")
        // 25 text messages, more than the first page of 20 holds.
        for (i in 1..25) peer.say(me, "消息$i")
        val home = homeOnMsgTab()
        waitUntil("the session of 小红") { sessionRow(home, "小红") != null }
        tapRow(home.findViewById(R.id.list_msg), "小红")
        val chat = follow(ChatActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.messages_recyclerview)
        fun shown() = (list.adapter as ChatMessageAdapter).messages.filter { it.type == 1 }.map { it.content }
        waitUntil("the newest page") { shown().size == 20 }
        // The first page is the newest 20, oldest first: messages 6 to 25.
        assertEquals((6..25).map { "消息$it" }, shown())

        // scrolled up to the top, the user pulls the list down
        list.scrollToPosition(0)
        relayout(chat)
        val pull = chat.findViewById<View>(R.id.refreshLayout)
        // A drag straight down from y 50 through 70 to 300; x stays at 10.
        touch(pull, MotionEvent.ACTION_DOWN, 50f)
        touch(pull, MotionEvent.ACTION_MOVE, 70f)
        touch(pull, MotionEvent.ACTION_MOVE, 300f)
        touch(pull, MotionEvent.ACTION_UP, 300f)
        waitUntil("the older page") { shown().size == 25 }
        // The older page is placed before the loaded ones, so the whole history reads 1 to 25 in
        // order.
        assertEquals((1..25).map { "消息$it" }, shown())
    }
}
