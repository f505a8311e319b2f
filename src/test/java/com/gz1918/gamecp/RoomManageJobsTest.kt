/*
 * Drives the app under Robolectric against a test backend to check room features end to end: gifts
 * and the recharge offer, owner and manager actions from the avatar menu, seat kicks and clears,
 * child rooms, dispatch orders and their alerts, queued audio files and a KTV singing round. Each
 * test first sets up the backend through other seed users' HTTP calls (other, otherGet). Some
 * tests also open those users' websockets (pushesTo) or in-room ZegoAudioRoom clients to see what
 * reaches them. The test then logs a seed user in with homeAs and enters a room through enter or
 * followRoom, which also builds the LiveRoomService that the room screen started. Checks poll with
 * waitUntil on the backend, view model, message worker and views, and leaveRoom tears the sockets
 * and service down after every test.
 */
package com.gz1918.gamecp

import android.content.Intent
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gz1918.gamecp.order.DispatchOrderActivity
import com.gz1918.gamecp.order.DispatchSettingActivity
import com.gz1918.gamecp.session.MsgListViewModel
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.shadows.ShadowMediaPlayer
import android.os.SystemClock
import com.zego.zegoavkit2.ZegoMediaPlayer
import com.gz1918.gamecp.audio_room.zego.AudioRoomDelegate
import com.gz1918.gamecp.component.CPCustomDialog
import com.gz1918.gamecp.order.RechargeActivity
import android.view.ViewGroup
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.ktv_room.KtvGuideView
import com.gz1918.gamecp.audio_room.ktv_room.KtvRoomActivity
import com.gz1918.gamecp.audio_room.ktv_room.KtvRoomViewModel
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gz1918.gamecp.audio_room.ktv_room.KtvGiftMessage
import com.gz1918.gamecp.audio_room.ktv_room.KtvGiftViewHolder
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.Collections
import com.gz1918.gamecp.audio_room.live_room.EditRoomInfoActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomViewModel
import com.gz1918.gamecp.audio_room.live_room.RoomAudioFileMsgExtend
import com.gz1918.gamecp.audio_room.live_room.RoomCommandMsg
import com.gz1918.gamecp.audio_room.live_room.RoomUserListAdapter
import com.zego.zegoaudioroom.ZegoAudioRoom
import com.zego.zegoliveroom.entity.ZegoRoomMessage
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.audio_room.live_room.GiftMessage
import com.gz1918.gamecp.customview.gift.GiftAnimatorLayout
import com.gz1918.gamecp.customview.gift.GiftStreamerView
import com.gz1918.gamecp.session.ChatActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomRepository
import com.gz1918.gamecp.audio_room.live_room.LiveRoomService
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.service.ServiceFactory
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Gifts, room management, child rooms, dispatch orders, audio files, KTV. */
class RoomManageJobsTest : AppTest() {
    /**
     * Set by followRoom from the service intent the room screen started. It stays null in tests
     * that never follow a room, so leaveRoom's destroy is then skipped.
     */
    private var service: ServiceController<LiveRoomService>? = null
    /**
     * Every websocket opened by pushesTo, kept so that leaveRoom can cancel them and the seed
     * users do not stay online into the next test.
     */
    private val sockets = ArrayList<WebSocket>()

    /**
     * Runs after every test. Sockets go first, then the service, then the static instance, so the
     * next test's reads of LiveRoomService.instance can only find its own service.
     */
    @After
    fun leaveRoom() {
        // cancel drops each connection at once without a closing handshake.
        sockets.forEach { it.cancel() }
        // a test that failed midway may leave the room in a state whose teardown asserts
        runCatching { service?.destroy() }
        // Cleared even when destroy threw inside runCatching. Later tests dereference
        // LiveRoomService.instance with !! and rely on it being their own.
        LiveRoomService.instance = null
    }

    /** Another user's client doing its part over the backend's HTTP API (token of the seed). */
    private fun other(uid: Long, path: String, vararg form: Pair<String, String>): String {
        // Adds the pairs in the order given. With no pairs the form is empty, but a POST is still
        // sent.
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        // trimEnd removes a trailing slash from the base URL because every path here starts with
        // one. The token header follows the seed pattern "seed-token-<uid>", so any seed uid can
        // act.
        val rq = Request.Builder().url(backend.httpUrl().trimEnd('/') + path)
            .header("X-App-Token", "seed-token-$uid").header("X-App-Uid", uid.toString()).post(body).build()
        // The body is read whatever the HTTP status, and callers judge it only with contains or a
        // regex. use closes the response, and each call builds its own OkHttpClient.
        return OkHttpClient().newCall(rq).execute().use { it.body()!!.string() }
    }

    /**
     * The GET twin of other, with the same seed headers and the same handling of the body.
     */
    private fun otherGet(uid: Long, path: String): String {
        val rq = Request.Builder().url(backend.httpUrl().trimEnd('/') + path)
            .header("X-App-Token", "seed-token-$uid").header("X-App-Uid", uid.toString()).get().build()
        return OkHttpClient().newCall(rq).execute().use { it.body()!!.string() }
    }

    /** Another seed user's websocket, logged in as its app logs in: the pushes (Msg.MsgPk) it gets. */
    private fun pushesTo(uid: Long): List<JsonObject> {
        // Synchronized because the listener adds from OkHttp's threads while the test thread
        // reads. Readers must iterate under synchronized(pushes), as notified and the KTV test do.
        val pushes = Collections.synchronizedList(ArrayList<JsonObject>())
        // The socket is registered in sockets before its login completes, so teardown cancels it
        // even if the wait below times out.
        sockets.add(OkHttpClient().newWebSocket(Request.Builder().url(backend.wsUrl()).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Sent on open as a text frame carrying the uid and its seed token, the same login
                // the app's client performs.
                webSocket.send("""{"uri":"URI_MINA_USER_LOGIN_REQ","mina_user_login_req":{"uid":"$uid","token":"seed-token-$uid"}}""")
            }

            // Only binary frames are handled. Text frames fall to WebSocketListener's default,
            // which does nothing.
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                // The first eight bytes of each frame are skipped, and the rest is parsed as UTF-8
                // JSON.
                val pk = JsonParser().parse(bytes.substring(8).utf8()).asJsonObject
                // Packets without msg_notice.data_str, such as the login reply, are dropped.
                // data_str is itself JSON text and is parsed a second time below.
                val data = pk.getAsJsonObject("msg_notice")?.get("data_str")?.asString ?: return
                pushes.add(JsonParser().parse(data).asJsonObject)
            }
        }))
        // Waits until the backend counts the uid as online; a push sent before that would not be
        // collected.
        waitUntil("$uid's websocket logged in") { backend.isOnline(uid) }
        // The live list is returned and keeps growing as pushes arrive, so callers poll it inside
        // waitUntil.
        return pushes
    }

    /** Whether a party notice of [status] about [uid] is among the [pushes]. */
    private fun notified(pushes: List<JsonObject>, status: Int, uid: Long) = synchronized(pushes) {
        // The status is compared as an int and the uid as a string, since the notice carries the
        // uid as text. Pushes without party_notice_msg give null, which is not == true.
        pushes.any { p ->
            p.getAsJsonObject("party_notice_msg")?.let { it["status"].asInt == status && it["uid"].asString == "$uid" } == true
        }
    }

    /** The seed user [uid] logged in by its stored token; the app starts at the home page. */
    private fun homeAs(uid: Long): HomePageActivity {
        // The token must be stored before launch so the app starts already logged in and lands on
        // the home page instead of a login screen.
        storeToken(uid)
        launch()
        return follow(HomePageActivity::class.java)
    }

    /** The room screen the app started last (past the home page's own KTV auto-entry), with its service. */
    private fun <T : LiveRoomActivity> followRoom(cls: Class<T>): T {
        // Uses the application's shadow because every screen here starts activities and services
        // through it.
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        // Each poll takes one started intent off the queue. Intents of other classes, such as the
        // home page's KTV auto-entry, are discarded, so e.g. [KtvRoom, LiveRoom] yields LiveRoom
        // when cls is LiveRoomActivity.
        waitUntil("${cls.simpleName} to be started") {
            intent = shadowOf(app).nextStartedActivity
            intent != null && intent!!.component?.className == cls.name
        }
        // setup runs create, start and resume on the captured intent, so the room reads its room
        // id and type from the intent exactly as the app passed them.
        val room = Robolectric.buildActivity(cls, intent).setup().get()
        // The room screen must have started LiveRoomService by now. The assertion fails if the
        // next started service is anything else.
        val started = shadowOf(app).nextStartedService
        assertEquals(LiveRoomService::class.java.name, started.component?.className)
        // Only create is called, because onStartCommand is not run here. The controller is kept in
        // service for leaveRoom.
        service = Robolectric.buildService(LiveRoomService::class.java, started).create()
        // ENTER is the status the other tests expect before they touch seats, menus or messages.
        waitUntil("the room to be entered") { room.viewModel.status.value == LiveRoomRepository.LiveStatus.ENTER }
        return room
    }

    /** Enters a room as a user does: from the home page's banner, list or own-room entry (LiveRoomActivity.startActivity). */
    private fun enter(home: HomePageActivity, roomId: String): LiveRoomActivity {
        // Under Robolectric this only records the intent; followRoom builds the activity and its
        // service from it.
        LiveRoomActivity.startActivity(home, roomId)
        return followRoom(LiveRoomActivity::class.java)
    }

    /** As follow(), also giving the intent, so that a result can be handed back to the screen that asked for it. */
    private fun <T : Activity> followForResult(cls: Class<T>): Pair<T, Intent> {
        // Unlike followRoom, takes the first started activity whatever its class and fails if it
        // is not cls, so a stray earlier start surfaces here.
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertEquals(cls.name, intent!!.component?.className)
        // The intent is returned so that callers can hand it to receiveResult when the screen
        // finishes.
        return Robolectric.buildActivity(cls, intent).setup().get() to intent!!
    }

    /** waitUntil, telling on a timeout what the user was shown. */
    private fun waitOrTell(what: String, tell: () -> String = { "" }, done: () -> Boolean) = try {
        waitUntil(what, done = done)
    } catch (e: AssertionError) {
        // Keeps the original AssertionError as the cause and adds the latest toast and tell's text
        // to the message.
        throw AssertionError("$what; last toast: ${ShadowToast.getTextOfLatestToast()}; ${tell()}", e)
    }

    /**
     * Waits until the row at pos is bound, since findViewHolderForAdapterPosition is null for rows
     * not laid out yet, then clicks that row's item view.
     */
    private fun <V : View> RecyclerView.clickItem(pos: Int) {
        waitUntil("item $pos of the list") { findViewHolderForAdapterPosition(pos) != null }
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    @Test
    fun sendAGiftToTheHostOnTheSeat() {
        // the owner opens his room and sits on the host's seat
        other(100001, "/api2/media/room/200001/entering")
        other(100001, "/api2/media/room/200001/open")
        // Seed user 100004 watches as an audience member, with the owner already on the host's
        // seat.
        val room = enter(homeAs(100004), "200001")
        // getMicUsers yields pairs of seat and uid; the host is matched by uid in second.
        waitUntil("the host on seat 0") { room.viewModel.getMicUsers().any { it.second == 100001L } }

        room.findViewById<View>(R.id.gift_btn).performClick()
        val gifts = room.findViewById<RecyclerView>(R.id.gift_recycler_view)
        val users = room.findViewById<RecyclerView>(R.id.mic_user_recycler_view)
        // The balance must be loaded before a gift is sent, or the send could be judged against an
        // empty balance.
        waitUntil("the balance") { room.findViewById<android.widget.TextView>(R.id.diamond).text.toString() == "100000" }
        gifts.clickItem<View>(1) // 玫瑰, 500 fen
        users.clickItem<View>(1) // the host
        // the amount: its menu offers 1314, 520, 188, 66, 10 and 1
        val amount = room.findViewById<TextView>(R.id.amount_view)
        assertEquals("1", amount.text.toString())
        amount.performClick()
        val menu = room.findViewById<ViewGroup>(R.id.gift_amount_menu)
        assertTrue(menu.isShown)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.tag == "188" }.performClick()
        assertEquals("188", amount.text.toString())
        assertTrue(!menu.isShown)
        room.findViewById<View>(R.id.gift_container).findViewById<View>(R.id.send_button).performClick()

        // The expected balance is 100000 - 500 × 188 = 100000 - 94000 = 6000 fen. On a timeout the
        // message also shows the diamond text and the open fragments.
        waitOrTell("the balance to fall", { "${room.findViewById<TextView>(R.id.diamond).text} ${room.supportFragmentManager.fragments}" }) { backend.balanceFen(100004) == 100000L - 500 * 188 }
        // The host's charm grows by the same 94000 fen the sender paid.
        assertEquals(500L * 188, backend.charm(100001))
        waitUntil("the gift notice in the room") {
            // The room's message worker must hold a GiftMessage to the host with the full count of
            // 188, not 188 separate messages.
            LiveRoomService.instance!!.roomMsgWorker!!.getMsgList().any { it is GiftMessage && it.to == 100001L && it.giftCount == 188 }
        }

        // the animations (by now they may have ended: what they leave is checked): the streamer names the host and
        // shows the amount; the gift flies from below to the host's seat, where it ends small
        val streamer = findIn(room.window.decorView, GiftStreamerView::class.java)!!
        // The receiver's nick is checked on the streamer that findIn found depth-first under the
        // decor view.
        waitUntil("the streamer") { streamer.findViewById<TextView>(R.id.gift_streamer_info_receiver).text.toString() == "小鹿" }
        assertEquals(4, streamer.findViewById<ViewGroup>(R.id.gift_streamer_amount).childCount) // x 1 8 8
        waitUntil("the streamer to slide out") { !streamer.isShown }
        // myGiftProxy holds the flying gift's views, its running animator set and its queue of
        // pending play events.
        val flight = findIn(room.window.decorView, GiftAnimatorLayout::class.java)!!.myGiftProxy
        waitOrTell("the gift to fly to the host's seat", { "${flight.viewList[0].scaleX} ${flight.viewAnimatorSet.size()} ${flight.giftPlayEventList.size}" }) {
            // Scale 0.3 and hidden is the end state of the flight on the host's seat, which still
            // holds after the animation finished.
            flight.viewList[0].scaleX == 0.3f && !flight.viewList[0].isShown
        }
        // An empty event list means no further flight is queued after this one.
        assertTrue(flight.giftPlayEventList.isEmpty())
    }

    /** The first view of class [cls] under [v]. */
    private fun <V : View> findIn(v: View, cls: Class<V>): V? = if (cls.isInstance(v)) cls.cast(v) else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findIn(g.getChildAt(it), cls) } }

    @Test
    fun aGiftBeyondTheBalanceOpensTheRechargeScreen() {
        other(100001, "/api2/media/room/200001/entering")
        other(100001, "/api2/media/room/200001/open")
        // The buyer has a zero balance, so any paid gift has to fail.
        val room = enter(homeAs(100003), "200001") // 甜甜 has no coins
        waitUntil("the host on seat 0") { room.viewModel.getMicUsers().any { it.second == 100001L } }

        room.findViewById<View>(R.id.gift_btn).performClick()
        // Item 0 of the gift list, sent to item 1 of the seat list, the host.
        room.findViewById<RecyclerView>(R.id.gift_recycler_view).clickItem<View>(0)
        room.findViewById<RecyclerView>(R.id.mic_user_recycler_view).clickItem<View>(1)
        room.findViewById<View>(R.id.gift_container).findViewById<View>(R.id.send_button).performClick()
        // A CPCustomDialog among the fragments is the offer; its confirm button leads to the
        // recharge screen.
        waitUntil("the offer to recharge") { room.supportFragmentManager.fragments.any { it is CPCustomDialog } }
        val offer = room.supportFragmentManager.fragments.first { it is CPCustomDialog } as CPCustomDialog
        offer.requireView().findViewById<View>(R.id.btn_confirm).performClick()

        val app = RuntimeEnvironment.getApplication()
        waitUntil("the recharge screen") {
            // Reading nextStartedActivity consumes the intent, so this check both finds and drains
            // the recharge start.
            shadowOf(app).nextStartedActivity?.component?.className == RechargeActivity::class.java.name
        }
        // The refused gift leaves both sides unchanged: the buyer still has 0 and the host's charm
        // stays 0.
        assertEquals(0L, backend.balanceFen(100003))
        assertEquals(0L, backend.charm(100001))
    }

    /** Opens the avatar menu of [uid] from the room's user list (the drawer), as an owner or manager does. */
    private fun avatarMenuOf(room: LiveRoomActivity, uid: Long) {
        // room_user_rv is the drawer's user list, whose adapter keeps the users in userList.
        val list = room.findViewById<RecyclerView>(R.id.room_user_rv)
        var pos = -1
        waitUntil("$uid in the user list") {
            // Polls until the uid is listed, since the list fills as users' entries reach the
            // room. pos keeps the row to click.
            pos = (list.adapter as RoomUserListAdapter).userList.indexOfFirst { it.uid == uid }
            pos >= 0
        }
        list.clickItem<View>(pos)
        // The ban button being shown is taken as the sign that the avatar menu is open.
        waitUntil("the avatar menu") { room.findViewById<View>(R.id.ban_user)?.isShown == true }
    }

    @Test
    fun theOwnerBansSetsAndFiresAManagerAndKicksAUserOut() {
        // The target enters through the backend before his websocket is opened, so he is in the
        // room when the owner acts.
        other(100004, "/api2/media/room/200001/entering")
        val pushes = pushesTo(100004)
        // The owner, 100001, drives the UI, and every action below targets 100004.
        val room = enter(homeAs(100001), "200001")

        // the menu's user card: the user's info; the owner unfollows him (they followed each other), then chats
        avatarMenuOf(room, 100004)
        // The card shows the target's profile inside the room screen, with follow, chat and order
        // buttons.
        room.findViewById<View>(R.id.user_info_card).performClick()
        waitUntil("the user's card") { room.findViewById<TextView>(R.id.card_item_nick).run { isShown && text.toString() == "大壮" } }
        val follow = room.findViewById<TextView>(R.id.card_item_follow_btn)
        // Waits for the mutual-follow label, the state the seed data gives these two users.
        waitUntil("the follow state") { follow.text.toString() == "相互关注" }
        // The order button is hidden for a user who offers no services.
        assertTrue("no order button for a user without services", !room.findViewById<View>(R.id.service_order_btn).isShown)
        follow.performClick()
        waitUntil("the unfollow") { follow.text.toString() == "关注" && ShadowToast.showedToast("取消关注成功") }
        // After the unfollow the owner's follow data reports a following count of 0.
        assertTrue(otherGet(100001, "/api2/friend/like/follow_data/100001").contains("\"following\":0"))
        room.findViewById<View>(R.id.card_item_chat_btn).performClick()
        // The chat button starts ChatActivity; only the start is checked and the screen is not
        // built.
        waitUntil("the chat with the user") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className == ChatActivity::class.java.name
        }

        // The menu is opened anew before each action, because each one leaves it closed.
        avatarMenuOf(room, 100004)
        room.findViewById<View>(R.id.ban_user).performClick()
        // The ban is checked as the target himself, through his own ban-status call.
        waitUntil("the ban to reach the user") {
            other(100004, "/api2/media/party/200001/myself_ban_status").contains("\"ban\":true")
        }
        // Besides the backend state, the target's websocket must get a BAN_CHAT notice about his
        // own uid.
        waitUntil("the ban notice to reach the user") { notified(pushes, LiveRoomViewModel.BAN_CHAT, 100004) }
        waitUntil("the ban shown in the room") {
            // The room's message list shows the ban as a text line naming the target.
            LiveRoomService.instance!!.roomMsgWorker!!.getMsgList().any { it.content.toString() == "大壮 已被管理员禁言" }
        }

        avatarMenuOf(room, 100004)
        room.findViewById<View>(R.id.set_manager).performClick()
        // The manager list, read by the target, must now contain his uid.
        waitUntil("the user to be a manager") {
            otherGet(100004, "/api2/media/room/200001/manager/get").contains("100004")
        }
        waitUntil("the notice to reach the new manager") { notified(pushes, LiveRoomViewModel.SET_AS_MANAGER, 100004) }
        waitUntil("the owner told") { ShadowToast.showedToast(LiveRoomViewModel.RoomToastEvent.SET_MANAGER.msg) }

        // the menu now offers to fire the manager
        avatarMenuOf(room, 100004)
        // For a manager the same button reads as removal, and a second click on it fires him.
        assertEquals("移除管理员", room.findViewById<TextView>(R.id.set_manager).text.toString())
        room.findViewById<View>(R.id.set_manager).performClick()
        // Firing removes the uid from the manager list, read the same way as before.
        waitUntil("the manager to be fired") {
            !otherGet(100004, "/api2/media/room/200001/manager/get").contains("100004")
        }
        waitUntil("the notice to reach the fired manager") { notified(pushes, LiveRoomViewModel.REMOVE_FROM_MANAGER, 100004) }
        waitUntil("the owner told") { ShadowToast.showedToast(LiveRoomViewModel.RoomToastEvent.FIRE_MANAGER.msg) }

        avatarMenuOf(room, 100004)
        room.findViewById<View>(R.id.kick_user).performClick()
        // The kick reaches the target as a GET_OUT_ROOM_NOTICE_MSG push.
        waitUntil("the kicked notice to reach the user") { notified(pushes, LiveRoomViewModel.GET_OUT_ROOM_NOTICE_MSG, 100004) }
        waitUntil("the user to be kept out") {
            // The kicked user's own entering request is then answered with 12001 in its body.
            other(100004, "/api2/media/room/200001/entering").contains("12001")
        }
    }

    @Test
    fun theCompereKicksAUserFromASeatAndClearsTheSeats() {
        // RECORD_AUDIO is granted up front, as in every test here that presses live_btn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        other(100004, "/api2/media/room/200001/entering")
        other(100002, "/api2/media/room/200001/entering")
        // Both seated users get websockets, because clearing the seats must notify each of them.
        val pushes4 = pushesTo(100004)
        val pushes2 = pushesTo(100002)
        val room = enter(homeAs(100001), "200001")
        room.findViewById<View>(R.id.live_btn).performClick()
        waitUntil("the room to be live") { room.viewModel.isLiving() }
        // The compere seats a user through the backend invite call, then waits until the room's
        // mic users include that uid.
        fun seat(uid: Long) {
            other(100001, "/api2/media/party/200001/invite", "uid" to "$uid")
            waitUntil("$uid on a seat") { room.viewModel.getMicUsers().any { it.second == uid } }
        }
        seat(100004)

        // the compere's menu of a seated user offers to kick him from the seat
        avatarMenuOf(room, 100004)
        // The kick from a seat is offered because the owner is also the compere here.
        assertTrue(room.findViewById<View>(R.id.kick_mic).isShown)
        room.findViewById<View>(R.id.kick_mic).performClick()
        waitUntil("the seat to be freed") { room.viewModel.getMicUsers().none { it.second == 100004L } }
        // A single seat kick sends GET_OUT_PARTY_MSG, while clearing all seats below sends
        // GO_OUT_PARTY_MSG.
        waitUntil("the notice to reach the user") { notified(pushes4, LiveRoomViewModel.GET_OUT_PARTY_MSG, 100004) }

        // a long press on the compere's seat clears all seats
        seat(100004)
        seat(100002)
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(room.findViewById<View>(R.id.mic_site_view).performLongClick())
        // Both users must have left their seats, but the room itself stays live, as checked after
        // the notices.
        waitUntil("the seats to be cleared") { room.viewModel.getMicUsers().none { it.second == 100004L || it.second == 100002L } }
        waitUntil("the notices to reach the users") {
            notified(pushes4, LiveRoomViewModel.GO_OUT_PARTY_MSG, 100004) && notified(pushes2, LiveRoomViewModel.GO_OUT_PARTY_MSG, 100002)
        }
        assertTrue(room.viewModel.isLiving())
    }

    @Test
    fun theOwnerWhoIsNotTheCompereIsNotOfferedASeatKickButClearsTheSeats() {
        // The owner makes 100002 a manager, who then enters and opens the room, so the compere is
        // not the owner.
        other(100001, "/api2/media/room/200001/manager", "to_uid" to "100002")
        other(100002, "/api2/media/room/200001/entering")
        other(100002, "/api2/media/room/200001/open")
        other(100004, "/api2/media/room/200001/entering")
        // The compere, not the owner, seats 100004.
        other(100002, "/api2/media/party/200001/invite", "uid" to "100004")
        val pushes = pushesTo(100004)
        val room = enter(homeAs(100001), "200001")
        waitUntil("the user on a seat") { room.viewModel.getMicUsers().any { it.second == 100004L } }

        avatarMenuOf(room, 100004)
        // The owner's menu lacks the seat kick because he is not the compere.
        assertTrue("a seat kick is the compere's", !room.findViewById<View>(R.id.kick_mic).isShown)
        // Back closes the avatar menu so that the long press reaches the seat view beneath it.
        room.onBackPressed()
        assertTrue(room.findViewById<View>(R.id.mic_site_view).performLongClick())
        waitUntil("the seat to be freed") { room.viewModel.getMicUsers().none { it.second == 100004L } }
        waitUntil("the notice to reach the user") { notified(pushes, LiveRoomViewModel.GO_OUT_PARTY_MSG, 100004) }
        // Clearing empties the guests' seats but keeps the compere seated.
        assertTrue("the compere stays", room.viewModel.getMicUsers().any { it.second == 100002L })
    }

    /** A child room of 200001, created by its owner: its id. */
    private fun childRoomOf200001() = other(100001, "/api2/media/vchat_room/create", "room_name" to "小房间",
        "icon" to "https://img.appfiles.example/seed/r200001.png", "room_desc" to "子房间", "category" to "0", "root_room_id" to "200001")
        .let { Regex("\\d{6,}").findAll(it).map { m -> m.value }.first { id -> id != "200001" } }

    @Test
    fun theOwnerMovesAUserToAChildRoom() {
        // A fresh child room, created through the backend by the owner; its id is taken from the
        // reply.
        val child = childRoomOf200001()
        other(100004, "/api2/media/room/200001/entering")
        // the user's own client in the room, which gets the owner's command
        ZegoAudioRoom.setUser("100004", "大壮")
        val user = ZegoAudioRoom()
        val commands = ArrayList<String>()
        // Only custom commands are recorded; the owner's move reaches the user's client as one.
        user.setAudioRoomDelegate(object : AudioRoomDelegate() {
            override fun onRecvCustomCommand(userId: String, userName: String, content: String, roomId: String) {
                commands.add(content)
            }
        })
        // The login result is ignored; the wait for the command below fails if login did not work.
        user.loginRoom("200001") { }
        val room = enter(homeAs(100001), "200001")

        avatarMenuOf(room, 100004)
        room.findViewById<View>(R.id.move_to_room).performClick()
        val children = room.findViewById<RecyclerView>(R.id.child_room_rv)
        // Two rows: the root room and the one child.
        waitUntil("the child room in the drawer") { children.adapter!!.itemCount == 2 }
        children.clickItem<View>(1)
        // The command must carry the child room's id so that the client knows where to go.
        waitUntil("the command to reach the user") { commands.any { it.contains(child) } }
        user.logoutRoom()
    }

    @Test
    fun theOwnerRenamesTheRoomAndSwitchesToANewChildRoom() {
        // A photo is put in the media store first, for the icon pick later in this test.
        photoInMediaStore()
        val room = enter(homeAs(100001), "200001")
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_set).performClick()
        val (edit, editIntent) = followForResult(EditRoomInfoActivity::class.java)
        // The root room cannot be deleted; compare theOwnerDeletesTheChildRoomHeIsIn, where a
        // child room's page shows the button.
        assertTrue("the root room is not offered for deletion", !edit.findViewById<View>(R.id.del_room_btn).isShown)
        edit.findViewById<View>(R.id.nameWrap).performClick()
        // The name is typed into the field that the name row opened, then submitted.
        edit.findViewById<TextView>(R.id.edit_room_name).text = "小鹿的新房"
        edit.findViewById<View>(R.id.editing_submit).performClick()
        waitUntil("the edit to be confirmed") { ShadowToast.showedToast("修改房间信息成功") }
        // Another user's room list shows the new name, so the rename reached the backend and not
        // only the owner's screen.
        assertTrue(otherGet(100004, "/api2/media/vchat_room/rooms?count=20&offset=0").contains("小鹿的新房"))
        // Reads the owner's own room as the backend stores it, for the notice and icon checks.
        fun myRoom() = otherGet(100001, "/api2/media/my_room/get")
        // the notice
        edit.findViewById<View>(R.id.noticeWrap).performClick()
        // The notice field opens with the seed notice, then gets the new text.
        assertEquals("欢迎来玩，文明发言", edit.findViewById<TextView>(R.id.editing_desc).text.toString())
        edit.findViewById<TextView>(R.id.editing_desc).text = "周末通宵开黑"
        edit.findViewById<View>(R.id.editing_submit).performClick()
        waitUntil("the notice to be saved") { myRoom().contains("周末通宵开黑") }
        // the icon: a photo of the album, uploaded
        edit.findViewById<View>(R.id.iconWrap).performClick()
        pickTheAlbumPhotoFor(edit)
        waitUntil("the new icon to be saved") {
            // The icon is taken from the JSON by regex and must be non-empty and no longer the
            // seed file name.
            Regex("\"icon\":\"([^\"]+)\"").find(myRoom())?.groupValues?.get(1)?.let { it.isNotEmpty() && !it.endsWith("r200001.png") } == true
        }
        // the category is offered only when a room is created
        assertTrue(!edit.findViewById<View>(R.id.categoryWrap).isShown)
        edit.onBackPressed()
        // Back finishes the edit screen with its result, which is only then handed to the room;
        // the room updates its info from that result.
        shadowOf(room).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals("小鹿的新房", room.viewModel.roomInfo.value!!.roomName)

        // a child room: the drawer's add button, the create page, back in the room its list
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_children).performClick()
        room.findViewById<View>(R.id.child_room_add).performClick()
        val (create, createIntent) = followForResult(EditRoomInfoActivity::class.java)
        // On the create page a submit adds a child room under the current root and finishes the
        // page.
        create.findViewById<View>(R.id.add_sub_room_btn).performClick()
        waitUntil("the child room to be created") { create.isFinishing }
        // The result tells the room that a child now exists, and the drawer list then holds two
        // rows.
        shadowOf(room).receiveResult(createIntent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        val children = room.findViewById<RecyclerView>(R.id.child_room_rv)
        waitUntil("the child room in the drawer") { children.adapter!!.itemCount == 2 }
        children.clickItem<View>(1)
        waitUntil("the child room to be entered") {
            // A room id other than 200001 together with ENTER means the room screen switched rooms
            // without being rebuilt.
            room.viewModel.roomId != "200001" && room.viewModel.status.value == LiveRoomRepository.LiveStatus.ENTER
        }
        // The backend's child list of the root contains the room that was switched to.
        assertTrue(otherGet(100001, "/api2/media/vchat_room/kid?root_id=200001").contains(room.viewModel.roomId))

        // back to the root room through the drawer
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_children).performClick()
        // Reopening the drawer reloads the list, so the wait needs both rows again.
        waitUntil("the rooms in the drawer") { children.adapter!!.itemCount == 2 }
        children.clickItem<View>(0)
        waitUntil("the root room to be entered") {
            room.viewModel.roomId == "200001" && room.viewModel.status.value == LiveRoomRepository.LiveStatus.ENTER
        }
        // The name changed earlier is still shown after switching back to the root.
        assertEquals("小鹿的新房", room.viewModel.roomInfo.value!!.roomName)
    }

    @Test
    fun theOwnerDeletesTheChildRoomHeIsIn() {
        val child = childRoomOf200001()
        // a user in the child room, whose client gets the owner's notice
        other(100004, "/api2/media/room/$child/entering")
        ZegoAudioRoom.setUser("100004", "大壮")
        val user = ZegoAudioRoom()
        // Read under synchronized in the wait below, as the client's callbacks fill it.
        val commands = Collections.synchronizedList(ArrayList<String>())
        user.setAudioRoomDelegate(object : AudioRoomDelegate() {
            // Unlike the move test, the deletion notice arrives as a room message, so room
            // messages are recorded.
            override fun onRecvRoomMessage(roomId: String, msgList: Array<out ZegoRoomMessage>) {
                msgList.forEach { commands.add(it.content) }
            }
        })
        user.loginRoom(child) { }
        val room = enter(homeAs(100001), "200001")
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_children).performClick()
        val children = room.findViewById<RecyclerView>(R.id.child_room_rv)
        waitUntil("the child room in the drawer") { children.adapter!!.itemCount == 2 }
        children.clickItem<View>(1)
        waitUntil("the child room to be entered") {
            room.viewModel.roomId == child && room.viewModel.status.value == LiveRoomRepository.LiveStatus.ENTER
        }

        // the child room's settings offer the owner to delete it
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_set).performClick()
        val (edit, editIntent) = followForResult(EditRoomInfoActivity::class.java)
        // A child room's settings page shows the delete button that the root's page hides.
        assertTrue(edit.findViewById<View>(R.id.del_room_btn).isShown)
        edit.findViewById<View>(R.id.del_room_btn).performClick()
        waitUntil("the confirm dialog") { edit.supportFragmentManager.fragments.any { it is CPCustomDialog } }
        (edit.supportFragmentManager.fragments.first { it is CPCustomDialog } as CPCustomDialog)
            .requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // The edit screen finishes once the deletion is confirmed, and the backend's child list no
        // longer has the room.
        waitUntil("the child room to be deleted") { edit.isFinishing }
        assertTrue(!otherGet(100001, "/api2/media/vchat_room/kid?root_id=200001").contains(child))
        shadowOf(room).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        // The room screen tells the owner through the CHILD_DEL toast after receiving the result.
        waitUntil("the owner told") { ShadowToast.showedToast(LiveRoomViewModel.RoomToastEvent.CHILD_DEL.msg) }
        waitUntil("the notice to reach the user in the child room") {
            // The user's client must see a room message containing the SUB_ROOM_DEL code.
            synchronized(commands) { commands.any { it.contains("${LiveRoomViewModel.SUB_ROOM_DEL}") } }
        }
        user.logoutRoom()

        // back to the hall through the drawer
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_children).performClick()
        // At least one row remains, the root; row 0 is clicked to go back.
        waitUntil("the hall in the drawer") { children.adapter!!.itemCount >= 1 }
        children.clickItem<View>(0)
        // On a timeout the latest toast is added to the failure.
        waitOrTell("the root room to be entered") {
            room.viewModel.roomId == "200001" && room.viewModel.status.value == LiveRoomRepository.LiveStatus.ENTER
        }
    }

    @Test
    fun theHostPostsEditsAndFinishesADispatchOrder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val room = enter(homeAs(100001), "200001")
        room.findViewById<View>(R.id.live_btn).performClick()
        waitUntil("the room to be live") { room.viewModel.isLiving() }
        // The dispatch entry appears once the room is live.
        waitUntil("the dispatch entry") { room.findViewById<View>(R.id.dispatch_info).isShown }
        room.findViewById<View>(R.id.dispatch_info).performClick()
        // Waits for the service config list to load before the service selector is opened.
        waitUntil("the services") { ServiceFactory.configService.getServiceConfigList.isNotEmpty() }
        room.findViewById<View>(R.id.service_select).performClick()
        // The selector is a plain AlertDialog, and its positive button keeps the preselected
        // service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the service chosen") { room.findViewById<TextView>(R.id.service).text.isNotEmpty() }
        room.findViewById<TextView>(R.id.edit_text).text = "来一位王者陪玩"
        room.findViewById<View>(R.id.dispatch).performClick()
        // The order is seen by another seed user in the backend's list; on failure the chosen
        // service text is shown.
        waitOrTell("the order seen by another user", { room.findViewById<TextView>(R.id.service).text.toString() }) {
            otherGet(100004, "/api2/media/send_order?count=20&offset=0").contains("来一位王者陪玩")
        }

        waitUntil("the panel to close") { !room.findViewById<View>(R.id.order_edit_container).isShown }
        room.findViewById<View>(R.id.dispatch_info).performClick()
        // With an order posted, the panel offers modify and finish instead of a new dispatch.
        waitUntil("the order in the panel") { room.findViewById<View>(R.id.modify).isShown }
        room.findViewById<TextView>(R.id.edit_text).text = "来两位王者陪玩"
        room.findViewById<View>(R.id.modify).performClick()
        waitUntil("the edited order") {
            otherGet(100004, "/api2/media/send_order?count=20&offset=0").contains("来两位王者陪玩")
        }

        waitUntil("the panel to close") { !room.findViewById<View>(R.id.order_edit_container).isShown }
        room.findViewById<View>(R.id.dispatch_info).performClick()
        waitUntil("the order in the panel") { room.findViewById<View>(R.id.finish).isShown }
        room.findViewById<View>(R.id.finish).performClick()
        // Finishing removes the order from every user's list, checked as another user.
        waitUntil("the order to end for everyone") {
            !otherGet(100004, "/api2/media/send_order?count=20&offset=0").contains("来两位王者陪玩")
        }
        // the entry's clock stops (its text is not asserted: a tick that DispatchOrderObserver's timer posted before
        // the stop may still write "派单 mm:ss" after "派单", a race of the app's that a paused looper widens)
        waitUntil("the entry's clock to stop") { room.viewModel.dispatchOrder.value == null && room.dispatchTimer == null }
    }

    @Test
    fun aNewDispatchOrderAlertsAsTheDispatchSettingsSay() {
        MsgListViewModel.destroyInstance() // the message tab as after a fresh start
        val home = homeAs(100004)
        // Dispatch pushes reach the home page through the websocket, so it must be logged in
        // first.
        waitUntil("the websocket to log in") { backend.isOnline(100004) }
        // the alert sound plays through a MediaPlayer, at the ring volume (Robolectric's is 0, a phone's is not)
        (home.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        val sounds = CopyOnWriteArrayList<MediaPlayer>()
        // Every MediaPlayer the app creates is recorded; a growing count stands for a played
        // alert.
        ShadowMediaPlayer.setCreateListener { p, _ -> sounds.add(p) }

        /** Taps the switch [id] of the dispatch settings, reached through the message tab's dispatch list. */
        fun toggle(id: Int) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the quick-click guard
            // The dispatch row lives on the message tab, selected through the bottom navigation.
            home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_msg
            waitUntil("the dispatch row") { home.findViewById<View>(R.id.session_dispatch_item)?.isShown == true }
            home.findViewById<View>(R.id.session_dispatch_item).performClick()
            val list = follow(DispatchOrderActivity::class.java)
            // Opening the list marks the orders as seen, which clears newDispatch before the
            // settings are changed.
            waitUntil("the orders seen") { MsgListViewModel.shared.newDispatch.value != true }
            list.findViewById<View>(R.id.custom_action_bar_more).performClick()
            val settings = follow(DispatchSettingActivity::class.java)
            settings.findViewById<View>(id).performClick()
            // Both screens are finished so the next toggle starts again from the home page.
            settings.finish()
            list.finish()
        }
        // Counts posts so every order's content is distinct.
        var posts = 0
        /** The owner posts a dispatch order in his room; 100004 hears the alert or not. */
        fun post(alerted: Boolean) {
            // The count before posting; only players created after it count as this post's alert.
            val before = sounds.size
            other(100001, "/api2/media/send_order", "room_id" to "200001", "product_name" to "王者荣耀", "content" to "来个王者 ${++posts}")
            // The new order must reach the message tab in every case, so the absence of a sound
            // means muted and not lost.
            waitUntil("the new order on the message tab") { MsgListViewModel.shared.newDispatch.value == true }
            if (alerted) {
                waitUntil("the alert") { sounds.size > before }
            } else {
                Thread.sleep(300) // the alert, were it played, would have begun
                assertEquals("no alert", before, sounds.size)
            }
        }

        // Mute on gives no alert; mute off gives an alert; the in-room switch while in a room
        // gives none; switching it back gives one again, still in the room.
        toggle(R.id.setting_mute)
        post(alerted = false)
        toggle(R.id.setting_mute)
        post(alerted = true)
        toggle(R.id.setting_receive_in_room)
        enter(home, "200001")
        post(alerted = false)
        toggle(R.id.setting_receive_in_room)
        post(alerted = true)
    }

    @Test
    fun twoAudioFilesOfTheBossArePlayedOneAfterTheOther() {
        other(100001, "/api2/media/room/200001/entering")
        other(100001, "/api2/media/room/200001/open")
        other(100002, "/api2/media/room/200001/entering")
        // 100002 asks for the boss seat and the owner, as compere, moves him onto it.
        other(100002, "/api2/media/party/200001/boss_mic")
        other(100001, "/api2/media/party/200001/move_boss_to_mic", "uid" to "100002")
        val room = enter(homeAs(100004), "200001")
        waitUntil("the boss on his seat") { room.viewModel.getMicUsers().any { it.second == 100002L } }

        // the boss's client pushes two voice files to the room at once
        ZegoAudioRoom.setUser("100002", "阿杰")
        val boss = ZegoAudioRoom()
        var logged = false
        // The callback's code 0 marks a successful login.
        boss.loginRoom("200001") { logged = it == 0 }
        waitUntil("the boss's client in the room") { logged }
        for (n in 1..2) {
            val extend = Gson().toJson(RoomAudioFileMsgExtend(backend.httpUrl().trimEnd('/') + "/voice/$n.aac", 3))
            // Each file is a RoomCommandMsg of AUDIO_FILE whose extend is the JSON of
            // RoomAudioFileMsgExtend with the file's URL. Both are sent without waiting, so the
            // room must queue the second.
            boss.sendRoomMessage(1, 2, Gson().toJson(RoomCommandMsg(LiveRoomViewModel.AUDIO_FILE, extend)), null)
        }

        // each file plays for PLAY_MILLIS of the looper's clock: one after the other, the boss's stream lasts both
        val volumes = room.viewModel.volumeWorker.streamUsers
        waitUntil("the files to play as the boss's stream") { volumes[room.viewModel.audioFileStreamId] == 100002L }
        val start = SystemClock.uptimeMillis()
        waitUntil("the files to end") { !volumes.containsKey(room.viewModel.audioFileStreamId) }
        // Two files in sequence last at least 2 × PLAY_MILLIS of looper time; 100 ms is allowed
        // for the start being read after the first file began.
        assertTrue("both files played", SystemClock.uptimeMillis() - start >= 2 * ZegoMediaPlayer.PLAY_MILLIS - 100)
        boss.logoutRoom()
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp") // a phone's screen, on which the KTV room's message list has room
    fun aKtvSingerSingsGetsAFlowerAnEggAndAGiftAndStops() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The singer enters through the backend, and her websocket collects the singer pushes
        // checked later.
        other(100004, "/api2/media/room/200002/entering")
        val singer = pushesTo(100004)
        LiveRoomActivity.startActivity(homeAs(100002), "200002", RoomType.KTV)
        // followRoom skips any other room start and builds the KTV screen, whose view model is a
        // KtvRoomViewModel.
        val room = followRoom(KtvRoomActivity::class.java)
        val ktv = room.viewModel as KtvRoomViewModel
        val content = room.findViewById<ViewGroup>(android.R.id.content)
        // On first entry the guide is added directly to the content view.
        assertTrue("the guide on first entry", (0 until content.childCount).any { content.getChildAt(it) is KtvGuideView })

        room.findViewById<View>(R.id.live_btn).performClick()
        waitUntil("the room to be live") { room.viewModel.isLiving() }
        // an egg while nobody sings is refused
        waitUntil("an egg to throw") { (ktv.eggPropProxy.availableCount.value ?: 0) > 0 }
        room.findViewById<View>(R.id.throw_egg_btn).performClick()
        waitUntil("the refusal") { ShadowToast.showedToast("现在没有在演唱的歌手") }
        // the singer queues for a seat and the compere moves her up
        other(100004, "/api2/media/party/200002/provider_mic")
        room.findViewById<View>(R.id.provider_mic_btn).performClick()
        waitUntil("the singer in the queue") {
            room.findViewById<RecyclerView>(R.id.mic_queue_view)?.findViewHolderForAdapterPosition(0) != null
        }
        room.findViewById<RecyclerView>(R.id.mic_queue_view).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.move_to_mic_btn).performClick()
        waitUntil("the singer on a seat") { room.viewModel.getMicUsers().any { it.second == 100004L } }
        // first is the seat number. The seat list's adapter position is one less, so seat 2 is
        // position 1.
        val site = room.viewModel.getMicUsers().first { it.second == 100004L }.first

        avatarMenuOf(room, 100004)
        // The singing button's label reads as a start before and as a stop once she sings.
        assertEquals("开始演唱", room.findViewById<TextView>(R.id.change_sing).text.toString())
        room.findViewById<View>(R.id.change_sing).performClick()
        // isSinging is nullable and only an explicit true counts.
        waitUntil("the singing to start") { ktv.isSinging(100004) == true }
        val seat = room.findViewById<RecyclerView>(R.id.mic_site_list).findViewHolderForAdapterPosition(site - 1)!!.itemView
        // A non-blank time text shows the seat's countdown has started.
        waitUntil("the singer's time on the seat") { seat.findViewById<TextView>(R.id.rest_time_text).text.isNotBlank() }

        // a flower adds time: the change shows on the seat
        waitUntil("a flower to throw") { (ktv.flowerPropProxy.availableCount.value ?: 0) > 0 }
        room.findViewById<View>(R.id.send_flower_btn).performClick()
        // A flower's change shows with a leading plus, an egg's with a leading minus.
        waitUntil("the added time on the seat") { seat.findViewById<TextView>(R.id.change_time).text.startsWith("+") }

        // an egg takes time: the change shows on the seat, the song is shorter, the singer is told
        fun secondsLeft() = Regex("\"time\":(\\d+)").find(otherGet(100004, "/api2/media/party/200002/singer_state"))!!.groupValues[1].toLong()
        val before = secondsLeft()
        waitUntil("an egg to throw") { (ktv.eggPropProxy.availableCount.value ?: 0) > 0 }
        room.findViewById<View>(R.id.throw_egg_btn).performClick()
        waitUntil("the taken time on the seat") { seat.findViewById<TextView>(R.id.change_time).text.startsWith("-") }
        // The egg takes 10 seconds; 9 allows for one second of countdown between reads, so 180
        // before must be at most 171 after.
        assertTrue(secondsLeft() <= before - 9)
        waitUntil("the singer-time push to reach the singer") {
            // The singer's own push carries prop_time -10, read under the list's lock.
            synchronized(singer) { singer.any { it.getAsJsonObject("singer_time_change")?.get("prop_time")?.asLong == -10L } }
        }
        val messages = LiveRoomService.instance!!.roomMsgWorker!!
        waitUntil("the egg's notice in the room") { messages.getMsgList().any { it is KtvGiftMessage && it.propTime == -10L } }
        // with no egg left, another throw only tells when the next free one comes
        waitUntil("no egg left") { ktv.eggPropProxy.availableCount.value ?: 0 == 0 && room.findViewById<TextView>(R.id.throw_egg_count).text.isEmpty() }
        room.findViewById<View>(R.id.throw_egg_btn).performClick()
        // The toast gives the minutes and seconds until the next free egg.
        waitUntil("the time to the next egg") { ShadowToast.getTextOfLatestToast().matches(Regex("还有0:\\d\\d可免费打赏礼物")) }

        // a gift from the gift panel to the singer: its notice reaches the room as a KTV gift
        room.findViewById<View>(R.id.gift_btn).performClick()
        // This seed user starts with 20000 fen.
        waitUntil("the balance") { room.findViewById<TextView>(R.id.diamond).text.toString() == "20000" }
        room.findViewById<RecyclerView>(R.id.gift_recycler_view).clickItem<View>(1) // 玫瑰, 500 fen
        room.findViewById<RecyclerView>(R.id.mic_user_recycler_view).clickItem<View>(1) // the singer
        room.findViewById<View>(R.id.gift_container).findViewById<View>(R.id.send_button).performClick()
        // One gift of 500 fen: 20000 - 500 = 19500.
        waitOrTell("the balance to fall") { backend.balanceFen(100002) == 20000L - 500 }
        waitUntil("the gift notice to reach the singer") {
            // The singer's websocket gets a send_gift_msg with gift_id "2" for the gift at row 1.
            synchronized(singer) { singer.any { it.getAsJsonObject("send_gift_msg")?.get("gift_id")?.asString == "2" } }
        }
        var gift = -1
        waitUntil("the gift's notice in the room") {
            // A paid gift shows as a KtvGiftMessage with propTime 0, which tells it apart from the
            // egg's -10.
            gift = messages.getMsgList().indexOfFirst { it is KtvGiftMessage && it.propTime == 0L && it.to == 100004L }
            gift >= 0
        }
        val msgList = room.findViewById<RecyclerView>(R.id.msg_list)
        // Scrolling binds the row, so its view holder exists to be checked.
        msgList.scrollToPosition(gift)
        waitUntil("the gift's row") { msgList.findViewHolderForAdapterPosition(gift) is KtvGiftViewHolder }
        // The row names the receiver, matching the singer's nick.
        assertEquals("大壮", msgList.findViewHolderForAdapterPosition(gift)!!.itemView.findViewById<TextView>(R.id.gift_to).text.toString())

        avatarMenuOf(room, 100004)
        assertEquals("结束演唱", room.findViewById<TextView>(R.id.change_sing).text.toString())
        room.findViewById<View>(R.id.change_sing).performClick()
        // Stopping clears the singer from the view model and from the backend's singer state.
        waitUntil("the singing to stop") { ktv.isSinging(100004) == false }
        assertTrue(otherGet(100004, "/api2/media/party/200002/singer_state").let { !it.contains("100004") })
    }
}
