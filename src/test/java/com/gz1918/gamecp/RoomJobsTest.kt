package com.gz1918.gamecp

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gz1918.gamecp.audio_room.live_room.EditRoomInfoActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.audio_room.live_room.LiveRoomRepository
import com.gz1918.gamecp.audio_room.live_room.LiveRoomService
import com.gz1918.gamecp.audio_room.live_room.LiveRoomViewModel
import com.gz1918.gamecp.audio_room.live_room.MicQueueButtonStatus
import com.gz1918.gamecp.audio_room.zego.AudioRoomDelegate
import com.gz1918.gamecp.component.PopupViewController
import com.gz1918.gamecp.home_page.HomePageActivity
import com.gz1918.gamecp.home_page.RoomListFragment
import com.gz1918.gamecp.home_page.room.CollectRoomListFragment
import com.gz1918.gamecp.home_page.room.RecommendRoomListFragment
import com.gz1918.gamecp.home_page.room.RoomListViewModel
import com.gz1918.gamecp.service.ServiceFactory
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zego.zegoaudioroom.ZegoAudioRoom
import com.zego.zegoliveroom.entity.ZegoRoomMessage
import com.zego.zegoliveroom.entity.ZegoUserState
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowAlertDialog
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.ktv_room.KtvRoomActivity
import java.time.Duration
import android.widget.ImageView
import com.alibaba.security.rp.RPSDK
import com.gz1918.gamecp.component.CPCustomDialog
import com.zego.zegoaudioroom.ZegoAudioStream
import com.zego.zegoaudioroom.ZegoAudioStreamType
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.Collections

/** The room lists and the live audio room, each job from the app's start. */
@Config(qualifiers = "w411dp-h914dp")
class RoomJobsTest : AppTest() {
    /**
     * A getter, so the application is read from RuntimeEnvironment at each use rather than
     * captured once when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by startService and read by hostStopsService and the After method; it stays null in
     * tests that never enter a room.
     */
    private var serviceController: ServiceController<LiveRoomService>? = null
    /**
     * Every client made by peer() is added here so that the After method can log each one out of
     * its room.
     */
    private val peers = ArrayList<ZegoAudioRoom>()
    /**
     * Websockets opened by partyNotices; the After method closes them with code 1000, the
     * normal-closure code of the WebSocket standard.
     */
    private val sockets = ArrayList<WebSocket>()

    @After
    fun stopRoomService() {
        peers.forEach { it.logoutRoom() }
        sockets.forEach { it.close(1000, null) }
        // Undoes the AUDIT_PASS that the verification test sets, so a later test starts from the
        // AUDIT_NOT result.
        RPSDK.nextAudit = RPSDK.AUDIT.AUDIT_NOT
        // The controller is destroyed only while a service instance is still registered; instance
        // is then cleared in every case so the next test starts with no service.
        if (LiveRoomService.instance != null) serviceController?.destroy()
        LiveRoomService.instance = null
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun browseTheRecommendedAndCollectedRooms() {
        storedLogin()
        val home = home()
        val recommend = roomList(home, RecommendRoomListFragment::class.java)
        // Both seed rooms must be present in the recommended list, which fills only after its
        // first load from the backend.
        waitUntil("the seed rooms listed") { item(recommend, "小鹿的语音房") != null && item(recommend, "阿杰的KTV") != null }
        val collect = roomList(home, CollectRoomListFragment::class.java)
        // The collected list shows its empty-state button when the signed-in user has collected
        // nothing.
        waitUntil("the empty collected list") { collect.findViewById<View>(R.id.room_collect_empty_btn) != null }
        // The seed room that is listed as recommended must not appear among the collected rooms.
        assertEquals(null, item(collect, "小鹿的语音房"))
    }

    @Test
    fun theRoomBannerGoesByItsPath() {
        storedLogin()
        val home = home()
        val recommend = roomList(home, RecommendRoomListFragment::class.java)
        // Refilled on each poll, because the slider's children may not exist yet; at least two
        // clickable slides must be found before any is tapped.
        val slides = ArrayList<View>()
        waitUntil("the room banners") {
            slides.clear()
            recommend.findViewById<View>(R.id.slider)?.let { clickables(it as ViewGroup, slides) }
            slides.size >= 2
        }
        // Every slide is clicked, and their launches are checked afterwards without depending on
        // the order of the slides.
        slides.forEach { it.performClick() }
        // Drains every queued start intent: generateSequence stops at the first null that
        // nextStartedActivity returns.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        // One slide must open LiveRoomActivity with room id 200001.
        assertTrue(started.toString(), started.any {
            it.component?.className == LiveRoomActivity::class.java.name && it.getStringExtra(LiveRoomActivity.EXTRA_ROOM_ID) == "200001"
        })
        assertTrue(started.toString(), started.any {
            // Another slide must open a WebViewActivity; plus joins the data string with the list
            // of extra values, so "privacypolicy" is searched in both the URI and every extra at
            // once.
            it.component?.className?.endsWith(".WebViewActivity") == true && it.dataString.orEmpty().plus(it.extras?.keySet()?.map { k -> it.extras?.get(k) }).contains("privacypolicy")
        })
    }

    @Test
    fun enterALiveRoomListenAndExit() {
        val uid = storedLogin()
        // The peer joins as user 100001 before the app enters, so its onUserUpdate sees the app's
        // own user id arrive.
        val peer = peer("100001", "200001")
        val joined = ArrayList<String>()
        peer.setAudioRoomDelegate(object : AudioRoomDelegate() {
            override fun onUserUpdate(userList: Array<out ZegoUserState>, updateType: Int) {
                userList.forEach { joined.add(it.userID) }
            }
        })
        val home = home()
        val room = enterFromList(home, "小鹿的语音房")
        // The backend's members field is a JSON string, so membership is checked as a substring of
        // it.
        assertTrue(roomState(200001)["members"].asString.contains("$uid"))
        waitUntil("the room name and notice") {
            room.findViewById<TextView>(R.id.room_name).text == "小鹿的语音房" &&
                texts(room.findViewById(R.id.msg_list)).any { it.contains("欢迎来玩") }
        }
        // Proves that the app's audio client, and not only the backend, joined the room that the
        // peer is in.
        waitUntil("the app's client in the audio room") { joined.contains("$uid") }

        // The exit item lives in the menu that the more button opens, so both taps are needed.
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_exit).performClick()
        // Exiting makes the service stop itself; hostStopsService waits for that and then destroys
        // it.
        hostStopsService()
        assertTrue(room.isFinishing)
        // Removal from members reaches the backend asynchronously, so it is polled rather than
        // asserted at once.
        waitUntil("the exit reaching the backend") { !roomState(200001)["members"].asString.contains("$uid") }
    }

    @Test
    fun createMyRoomAndEnterIt() {
        // Role 4 is used by every test in this file that goes through the room-creation screen.
        val uid = storedLogin(role = 4)
        // Puts a photo where the album picker can find it, for the icon step below.
        photoInMediaStore()
        val home = home()
        // the list's first load (which may enter a KTV room) before the create button
        val list = roomList(home, RecommendRoomListFragment::class.java)
        waitUntil("the seed rooms listed") { item(list, "小鹿的语音房") != null }
        // The create button is read from the home screen and is shown only after the list's first
        // load.
        val create = home.findViewById<View>(R.id.room_list_create)
        waitUntil("the create button") { create.isShown }
        create.performClick()
        // Skips any other launch queued before the edit screen, such as a KTV room that the list's
        // first load may have started.
        val edit = followSkipping(EditRoomInfoActivity::class.java)
        // the category, then the room's own icon from the album, name and notice, which keep it
        edit.findViewById<View>(R.id.categoryWrap).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // Picks index 1 in the category picker; the assertions below expect the KTV category text
        // and RoomType.KTV.id, and the room later opens as a KtvRoomActivity.
        numberPickers(picker.window!!.decorView).first().value = 1
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so that the dialog's choice reaches the edit screen before the next
        // tap.
        shadowOf(Looper.getMainLooper()).idle()
        edit.findViewById<View>(R.id.iconWrap).performClick()
        pickTheAlbumPhotoFor(edit)
        edit.findViewById<View>(R.id.nameWrap).performClick()
        edit.findViewById<EditText>(R.id.edit_room_name).setText("夜猫电台")
        // The same submit button closes the name editor here and the notice editor below.
        edit.findViewById<View>(R.id.editing_submit).performClick()
        edit.findViewById<View>(R.id.noticeWrap).performClick()
        edit.findViewById<EditText>(R.id.editing_desc).setText("每晚十点开播")
        edit.findViewById<View>(R.id.editing_submit).performClick()
        // Lets both edits settle on the screen before the name, notice and category labels are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("夜猫电台", edit.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("每晚十点开播", edit.findViewById<TextView>(R.id.notice).text.toString())
        assertEquals("K歌房", edit.findViewById<TextView>(R.id.category).text.toString())
        // (the list's first load may have entered a KTV room meanwhile: not followed)
        while (shadowOf(app).peekNextStartedActivity()?.component?.className == KtvRoomActivity::class.java.name) {
            shadowOf(app).nextStartedActivity
        }
        // The add button creates the room; the edit screen finishes once the backend accepts it.
        edit.findViewById<View>(R.id.add_sub_room_btn).performClick()
        waitUntil("the edit screen to finish") { edit.isFinishing }
        val shadowEdit = shadowOf(edit)
        // Robolectric does not deliver activity results by itself, so the edit screen's result
        // code and intent are handed to the home screen, which then starts the new room.
        shadowOf(home).receiveResult(edit.intent, shadowEdit.resultCode, shadowEdit.resultIntent)
        // a KTV room opens its own screen
        val room = followSkipping(KtvRoomActivity::class.java)
        // The room screen asked for the service; the test builds it, after which the service
        // enters the room.
        startService()
        waitUntil("entered the new room") { status() == LiveRoomRepository.LiveStatus.ENTER }
        assertEquals("夜猫电台", room.findViewById<TextView>(R.id.room_name).text.toString())
        // The creator's role in the entered room is 10.
        assertEquals(10, LiveRoomService.instance!!.viewModel.myRole.value)
        // LiveRoomService.roomId holds the id of the room that was just created, which the backend
        // state is then read under.
        val state = roomState(LiveRoomService.roomId!!.toLong())
        assertTrue(state["members"].asString.contains("$uid"))
        assertEquals("夜猫电台", state["name"].asString)
        assertEquals("每晚十点开播", state["desc"].asString)
        assertEquals(RoomType.KTV.id, state["category"].asInt)
        // the icon is the album photo, uploaded
        val icon = state["icon"].asString
        // The icon URL is passed as the assertion message, so a failure shows the URL that was
        // stored.
        assertTrue(icon, icon.startsWith("https://img.appfiles.example/") && icon.endsWith(".png"))
        storedBytes(icon)
    }

    @Test
    fun aRoomWhoseIconCannotBeUploadedSaysSoAndIsNotCreated() {
        storedLogin(role = 4)
        photoInMediaStore()
        val home = home()
        val list = roomList(home, RecommendRoomListFragment::class.java)
        waitUntil("the seed rooms listed") { item(list, "小鹿的语音房") != null }
        home.findViewById<View>(R.id.room_list_create).performClick()
        val edit = followSkipping(EditRoomInfoActivity::class.java)
        edit.findViewById<View>(R.id.iconWrap).performClick()
        pickTheAlbumPhotoFor(edit)
        // The backend is stopped after the photo is picked, so the upload or create request made
        // by the add button cannot succeed.
        backend.stop()
        edit.findViewById<View>(R.id.add_sub_room_btn).performClick()
        // The expected text is the app's toast for a failed room creation.
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "创建房间失败" }
        // On failure the edit screen stays open, so the user keeps the entered details.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun foldIntoTheFloatWindowComeBackAndExitFromIt() {
        val uid = storedLogin()
        // With overlay drawing allowed, folding goes straight to the float window without asking.
        ShadowSettings.setCanDrawOverlays(true)
        val home = home()
        val room = enterFromList(home, "小鹿的语音房")
        // Kept so that returning to the room can be shown to reuse the same view model, not a
        // newly entered room.
        val viewModel = LiveRoomService.instance!!.viewModel
        room.findViewById<View>(R.id.fold).performClick()
        // Folding finishes the screen while the service keeps the user in the room.
        assertTrue(room.isFinishing)
        waitUntil("the float window") { PopupViewController.instance.view != null }
        PopupViewController.instance.view!!.performClick()
        // Tapping the float window starts the room screen again.
        val back = followSkipping(LiveRoomActivity::class.java)
        // Identity comparison: the new screen must take the service's existing view model.
        waitUntil("the same room again") { back.viewModel === viewModel }
        // The float window is removed once the room screen is back.
        assertEquals(null, PopupViewController.instance.view)

        back.findViewById<View>(R.id.fold).performClick()
        waitUntil("the float window again") { PopupViewController.instance.view != null }
        // The float window has its own exit button, which leaves the room without reopening the
        // screen.
        PopupViewController.instance.view!!.findViewById<View>(R.id.live_room_exit).performClick()
        hostStopsService()
        waitUntil("the exit reaching the backend") { !roomState(200001)["members"].asString.contains("$uid") }
    }

    @Test
    fun theOwnerEntersOwnRoomAndStartsAndStopsTheBroadcast() {
        // Signs in as 100001, the owner of room 200001.
        storeToken(100001)
        // Broadcasting needs the microphone, so the permission is granted before any screen asks
        // for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = home()
        val create = home.findViewById<View>(R.id.room_list_create)
        // Waits until the list's view model knows the owner's room, so the create button opens
        // that room's screen instead of the creation screen.
        waitUntil("my room known") {
            create.isShown &&
                ViewModelProviders.of(roomListFragment(home))[RoomListViewModel::class.java].ownerRoom.value != null
        }
        create.performClick()
        val room = followSkipping(LiveRoomActivity::class.java)
        startService()
        waitUntil("entered my room") { status() == LiveRoomRepository.LiveStatus.ENTER }
        // openBroadcast and closeBroadcast check both the live button's text and the backend's
        // compere field.
        val live = openBroadcast(room)
        closeBroadcast(live)
    }

    @Test
    fun queueForTheBossSeatAndBeMovedToItByTheCompere() {
        val uid = storedLogin()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The stream watcher is set up before the app enters, so no stream change of the app's
        // user is missed.
        val streams = streamsSeenBy(peer("100001", "200001"))
        // The owner enters and opens the broadcast through the backend, so the room is live when
        // the app arrives.
        asUser(100001, "/api2/media/room/200001/entering")
        asUser(100001, "/api2/media/room/200001/open")
        val home = home()
        val room = enterFromList(home, "小鹿的语音房")
        val viewModel = LiveRoomService.instance!!.viewModel
        // The boss queue only works in a live room.
        waitUntil("the live state") { viewModel.isLiving() }
        room.findViewById<View>(R.id.boss_mic_btn).performClick()
        // Queued means both the button's status and the backend's boss_queue field.
        waitUntil("queued") {
            viewModel.bossMicQueueProxy.status.value == MicQueueButtonStatus.IN_QUEUE &&
                roomState(200001)["boss_queue"].asString.contains("$uid")
        }
        // The compere, 100001, moves the app's user from the queue onto the boss seat.
        asUser(100001, "/api2/media/party/200001/move_boss_to_mic", "uid" to "$uid")
        waitUntil("on the boss seat") { viewModel.bossMicQueueProxy.status.value == MicQueueButtonStatus.ON_MIC }
        // on the seat my stream is published; the mic button switches it off and on again
        val mic = room.findViewById<ImageView>(R.id.mic_btn)
        // An activated mic button means muted here: a published stream shows "+uid" as the last
        // change seen by the peer.
        waitUntil("my stream published") { mic.isShown && !mic.isActivated && streams.lastOrNull() == "+$uid" }
        mic.performClick()
        // Muting unpublishes the stream, which the peer sees as "-uid".
        waitUntil("my mic off") { mic.isActivated && streams.last() == "-$uid" }
        userPause()
        mic.performClick()
        waitUntil("my mic on again") { !mic.isActivated && streams.last() == "+$uid" }
        userPause()
        // Tapping the boss button again while seated leaves the seat; the backend's sites field
        // must then lack the user.
        room.findViewById<View>(R.id.boss_mic_btn).performClick()
        waitUntil("off the seat") { !roomState(200001)["sites"].asString.contains("$uid") }
    }

    @Test
    fun chatInTheRoomBothWays() {
        storedLogin()
        val peer = peer("100001", "200001")
        // The collector is attached before the app enters, so the first message is not missed.
        val received = roomMessagesSeenBy(peer)
        val room = enterFromList(home(), "小鹿的语音房")
        say(room, "大家好")
        // The message must both reach the peer and be echoed in the app's own message list.
        waitUntil("the message sent and shown") {
            received.contains("大家好") && texts(room.findViewById(R.id.msg_list)).any { it.contains("大家好") }
        }
        // The peer, logged in as 100001, sends a message that the app must show.
        peer.sendRoomMessage(1, 1, "欢迎欢迎", null)
        waitUntil("the other user's message shown") { texts(room.findViewById(R.id.msg_list)).any { it.contains("欢迎欢迎") } }
    }

    @Test
    fun aBannedUserIsToldSoAndTheMessageIsNotSent() {
        val uid = storedLogin()
        // The owner bans the app's user before the app enters the room.
        asUser(100001, "/api2/media/party/200001/ban_someone", "uid" to "$uid")
        val peer = peer("100001", "200001")
        val received = roomMessagesSeenBy(peer)
        val room = enterFromList(home(), "小鹿的语音房")
        say(room, "大家好")
        waitUntil("the ban toast") { ShadowToast.getTextOfLatestToast() == "你已被禁言，请文明发言" }
        // Nothing reached the other client.
        assertTrue(received.isEmpty())
        // The message was also not added to the app's own local message list.
        assertTrue(LiveRoomService.instance!!.roomMsgWorker!!.getMsgList().none { it.content.toString() == "大家好" })
    }

    @Test
    fun theQueueWaitsForTheBroadcastAndMyPlaceCanBeCancelled() {
        // Role 3 is the account used for the provider queue.
        val uid = storedLogin(role = 3)
        val room = enterFromList(home(), "小鹿的语音房")
        val viewModel = LiveRoomService.instance!!.viewModel
        val provider = room.findViewById<View>(R.id.provider_mic_btn)
        // Before the room is live, the provider button only shows a toast and queues nothing.
        provider.performClick()
        waitUntil("the not-live toast") { ShadowToast.getTextOfLatestToast() == "房间未开播，不能试音哦" }

        asUser(100001, "/api2/media/room/200001/entering")
        asUser(100001, "/api2/media/room/200001/open")
        // The app learns that the broadcast opened from the room's notice, not from a reload.
        waitUntil("the open notice") { viewModel.isLiving() }
        userPause()
        provider.performClick()
        // Queued means both the backend's provider_queue and the button's status.
        waitUntil("queued") {
            roomState(200001)["provider_queue"].asString.contains("$uid") &&
                viewModel.providerQueueProxy.status.value == MicQueueButtonStatus.IN_QUEUE
        }
        userPause()
        // A further tap while queued opens the queue panel, whose cancel button reads the cancel
        // text checked below.
        provider.performClick()
        waitUntil("my place in the queue") {
            room.findViewById<TextView>(R.id.cancel_btn)?.let { it.isShown && it.text == "取消试音" } == true
        }
        room.findViewById<TextView>(R.id.cancel_btn).performClick()
        // Cancelling removes the user from the backend's queue and resets the button to READY.
        waitUntil("out of the queue") {
            !roomState(200001)["provider_queue"].asString.contains("$uid") &&
                viewModel.providerQueueProxy.status.value == MicQueueButtonStatus.READY
        }
    }

    @Test
    fun collectTheRoomAndFindItInTheCollectedList() {
        val uid = storedLogin()
        val home = home()
        val room = enterFromList(home, "小鹿的语音房")
        val follow = room.findViewById<View>(R.id.follow_room)
        // The collect button starts unselected for a room the user has not collected.
        waitUntil("the collect button") { follow.isShown && !follow.isSelected }
        follow.performClick()
        // Collecting both selects the button and adds the user to the backend's collectors.
        waitUntil("collected") { follow.isSelected && roomState(200001)["collectors"].asString.contains("$uid") }

        val collect = roomList(home, CollectRoomListFragment::class.java)
        // Starts a refresh on the collected list's TwinklingRefreshLayout so it reloads from the
        // backend.
        roomListFragment(home).childFragmentManager.fragments.first { it is CollectRoomListFragment }.view!!
            .findViewById<TwinklingRefreshLayout>(R.id.room_refreshLayout).startRefresh()
        waitUntil("the room in the collected list") { item(collect, "小鹿的语音房") != null }

        userPause()
        follow.performClick()
        // Uncollecting must clear both the button and the backend's collectors.
        waitUntil("uncollected") { !follow.isSelected && !roomState(200001)["collectors"].asString.contains("$uid") }
        roomListFragment(home).childFragmentManager.fragments.first { it is CollectRoomListFragment }.view!!
            .findViewById<TwinklingRefreshLayout>(R.id.room_refreshLayout).startRefresh()
        waitUntil("the room gone from the collected list") {
            // The emptied list shows its empty-state button again.
            item(collect, "小鹿的语音房") == null && collect.findViewById<View>(R.id.room_collect_empty_btn) != null
        }
    }

    @Test
    fun theCompereMovesAQueuedBossToTheSeatAndClearsTheProviderQueueFromThePanel() {
        storeToken(100001)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Websockets for 100002 and 100003 are opened first, so notices sent to those users later
        // are captured.
        val bossNotices = partyNotices(100002)
        val providerNotices = partyNotices(100003)
        val room = enterFromList(home(), "小鹿的语音房")
        val live = openBroadcast(room)
        // Both users enter through the backend, then queue, one for the boss seat and one as a
        // provider.
        asUser(100002, "/api2/media/room/200001/entering")
        asUser(100003, "/api2/media/room/200001/entering")
        asUser(100002, "/api2/media/party/200001/boss_mic")
        asUser(100003, "/api2/media/party/200001/provider_mic")
        val bossBtn = room.findViewById<TextView>(R.id.boss_mic_btn)
        val providerBtn = room.findViewById<TextView>(R.id.provider_mic_btn)
        // Each queue button shows its queue's length as its text.
        waitUntil("the queue counts") { bossBtn.text == "1" && providerBtn.text == "1" }

        // the boss queue's panel: the compere moves the queued boss to the seat
        bossBtn.performClick()
        // Polled because the panel is created only after the tap.
        var panel: RecyclerView? = null
        waitUntil("阿杰 in the boss queue") {
            panel = room.findViewById(R.id.mic_queue_view)
            panel?.isShown == true && findText(panel!!, "阿杰") != null
        }
        val queue = panel!!
        // The panel's first row is the only queued boss.
        queue.getChildAt(0).findViewById<View>(R.id.move_to_mic_btn).performClick()
        waitUntil("阿杰 on the boss seat") {
            // The second entry of the backend's sites JSON array holds 100002 once the move
            // succeeds, and the panel then lists no one.
            JsonParser().parse(roomState(200001)["sites"].asString).asJsonArray[1].asLong == 100002L && queue.adapter!!.itemCount == 0
        }
        // The moved user's app receives INVITE_TO_MIC for uid 100002, in the "status:uid" form
        // that partyNotices records.
        waitUntil("阿杰's app told") { bossNotices.contains("${LiveRoomViewModel.INVITE_TO_MIC}:100002") }
        // The info line shows the seat-queue count after the move.
        assertEquals("上麦麦序人数：0", room.findViewById<TextView>(R.id.info_view).text.toString())
        // the boss seat is taken: the next queued boss stays in the queue
        asUser(100004, "/api2/media/room/200001/entering")
        asUser(100004, "/api2/media/party/200001/boss_mic")
        waitUntil("大壮 in the boss queue") { findText(queue, "大壮") != null }
        userPause()
        // The pause keeps the app's one-second guard from swallowing this tap.
        queue.getChildAt(0).findViewById<View>(R.id.move_to_mic_btn).performClick()
        waitUntil("the full seat toast") { ShadowToast.getTextOfLatestToast() == "老板麦已满，请稍候再操作" }
        // The refused move leaves 100004 alone in the boss queue.
        assertEquals("[100004]", roomState(200001)["boss_queue"].asString)

        // the provider queue's panel: the compere clears it
        providerBtn.performClick()
        waitUntil("甜甜 in the provider queue") { findText(queue, "甜甜") != null }
        val clear = room.findViewById<TextView>(R.id.cancel_btn)
        // For the compere, the panel's cancel button reads as a clear-all button.
        assertEquals("清空", clear.text.toString())
        clear.performClick()
        var confirm: CPCustomDialog? = null
        waitUntil("the confirm dialog") {
            // The confirm dialog is a fragment, so the newest CPCustomDialog whose dialog is
            // showing is taken.
            confirm = room.supportFragmentManager.fragments.filterIsInstance<CPCustomDialog>().lastOrNull()
            confirm?.dialog?.isShowing == true
        }
        assertEquals("确定清空试音列表？", confirm!!.message)
        confirm!!.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil("the provider queue cleared") {
            roomState(200001)["provider_queue"].asString == "[]" && queue.adapter!!.itemCount == 0
        }
        // The provider's app receives PROVIDER_QUEUE_CLEAR_MSG carrying uid 0.
        waitUntil("甜甜's app told") { providerNotices.contains("${LiveRoomViewModel.PROVIDER_QUEUE_CLEAR_MSG}:0") }
        // the compere closes the broadcast before leaving (leaving while live trips releaseMic's assert on site 0)
        closeBroadcast(live)
    }

    @Test
    fun anUnverifiedHostIsOfferedVerificationAndThenCreatesTheRoom() {
        val uid = storedLogin(role = 4)
        // Marks the signed-in user unverified in the backend, so creation first asks for
        // verification.
        backend.setVerified(uid, false)
        // The verification flow needs storage and camera, so those permissions are granted up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The next verification run reports a pass.
        RPSDK.nextAudit = RPSDK.AUDIT.AUDIT_PASS
        val home = home()
        val create = home.findViewById<View>(R.id.room_list_create)
        waitUntil("the create button") { create.isShown }
        create.performClick()
        val edit = followSkipping(EditRoomInfoActivity::class.java)
        val add = edit.findViewById<View>(R.id.add_sub_room_btn)
        // The first tap offers verification instead of creating the room, and the screen stays
        // open.
        add.performClick()
        var offer: CPCustomDialog? = null
        waitUntil("the offer to verify") {
            offer = edit.supportFragmentManager.fragments.filterIsInstance<CPCustomDialog>().lastOrNull()
            offer?.dialog?.isShowing == true
        }
        assertEquals(edit.getString(R.string.host_verify), offer!!.message)
        assertTrue(!edit.isFinishing)
        // Confirming runs the verification, whose result the backend records on the profile.
        offer!!.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        // The backend's profile record ends with "|1" once verification is confirmed.
        waitUntil("the confirmed verification") { backend.profile(uid)!!.endsWith("|1") }

        userPause()
        // With verification done, the same button now creates the room and finishes the screen.
        add.performClick()
        waitUntil("the room created") { edit.isFinishing }
        assertTrue(ShadowToast.showedToast("创建房间成功"))
    }

    @Test
    fun loadMoreRecommendedRoomsByPullingUpAtTheEnd() {
        // 23 extra rooms plus the 2 seed rooms make 25, more than one page of 20.
        for (i in 1..23) backend.addRoom(100004, "房间$i")
        storedLogin()
        val list = roomList(home(), RecommendRoomListFragment::class.java)
        // the banner header and the first page of 20
        waitUntil("the first page") { list.adapter?.itemCount == 21 && list.childCount > 1 }
        // Scrolls to the last item of the first page so the list can no longer scroll down.
        list.scrollToPosition(20)
        waitUntil("the end of the first page") { !list.canScrollVertically(1) }
        // Drags from y 600 up to y 100 on the nearest TwinklingRefreshLayout above the list, which
        // triggers loading the next page.
        drag(generateSequence(list.parent) { it.parent }.filterIsInstance<TwinklingRefreshLayout>().first(), 600f, 100f)
        // 26 items: the header plus all 25 rooms, so the second page brought the remaining 5.
        waitUntil("the second page") { list.adapter?.itemCount == 26 }
        // Positions 1 to 25 skip the banner header at position 0.
        val names = (1..25).map { position ->
            var row: View? = null
            waitUntil("row $position") {
                // Only laid-out rows have a view holder, so the list is scrolled until the row for
                // this position exists.
                row = list.findViewHolderForAdapterPosition(position)?.itemView
                if (row == null) list.scrollToPosition(position)
                row != null
            }
            row!!.findViewById<TextView>(R.id.roomName).text.toString()
        }
        // Compares as sets, so the order in which the backend returns rooms does not matter.
        assertEquals((1..23).map { "房间$it" }.toSet() + setOf("小鹿的语音房", "阿杰的KTV"), names.toSet())
    }

    @Test
    fun pullDownTheRecommendedListToSeeARoomAddedMeanwhile() {
        storedLogin()
        val list = roomList(home(), RecommendRoomListFragment::class.java)
        waitUntil("the seed rooms listed") { item(list, "小鹿的语音房") != null }
        // The room added below must not be in the first load.
        assertEquals(null, item(list, "新开的房间"))
        backend.addRoom(100004, "新开的房间")
        // Drags downwards, from y 100 to y 700, to pull-to-refresh the list from the top.
        drag(generateSequence(list.parent) { it.parent }.filterIsInstance<TwinklingRefreshLayout>().first(), 100f, 700f)
        // The refreshed list shows the new room and still shows the seed room.
        waitUntil("the new room listed") { item(list, "新开的房间") != null && item(list, "小鹿的语音房") != null }
    }

    @Test
    fun theCompereSeesTheStreamOfTheBossOnTheSeat() {
        storeToken(100001)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val room = enterFromList(home(), "小鹿的语音房")
        val live = openBroadcast(room)
        asUser(100002, "/api2/media/room/200001/entering")
        asUser(100002, "/api2/media/party/200001/boss_mic")
        // 100002 enters, queues, and is moved to the boss seat by the compere, all through the
        // backend.
        asUser(100001, "/api2/media/party/200001/move_boss_to_mic", "uid" to "100002")
        val seats = room.findViewById<RecyclerView>(R.id.mic_site_list)
        // Adapter position 0 of the seat list is the boss seat.
        fun bossSeat() = seats.findViewHolderForAdapterPosition(0)!!.itemView
        waitUntil("阿杰 on the boss seat") { bossSeat().findViewById<TextView>(R.id.mic_site_nick).text == "阿杰" }
        val streaming = bossSeat().findViewById<ImageView>(R.id.streaming)
        // Seated but not yet publishing, the streaming icon is shown and not activated.
        assertTrue(streaming.isShown && !streaming.isActivated)
        // 阿杰's app publishes his stream; the compere's app gets it and the seat shows it
        peer("100002", "200001").startPublish()
        waitUntil("the stream shown on the seat") {
            // The seat icon and the volume worker must both report 100002 as streaming.
            streaming.isActivated && LiveRoomService.instance!!.viewModel.volumeWorker.isUserStreaming(100002)
        }
        // peers.last() is the publishing peer made just above.
        peers.last().stopPublish()
        waitUntil("the stream gone from the seat") { !streaming.isActivated }
        closeBroadcast(live)
    }

    @Test
    fun foldingWithoutTheOverlayPermissionAsksForIt() {
        val uid = storedLogin()
        // Without overlay permission, folding asks first instead of showing the float window.
        ShadowSettings.setCanDrawOverlays(false)
        val list = roomList(home(), RecommendRoomListFragment::class.java)
        waitUntil("the room listed") { item(list, "小鹿的语音房") != null }
        item(list, "小鹿的语音房")!!.performClick()
        var intent: Intent? = null
        waitUntil("the room screen started") {
            intent = shadowOf(app).nextStartedActivity
            // Like followSkipping, but the controller is kept, so the screen can later be taken
            // through pause, stop, restart, start and resume as when returning from settings.
            while (intent != null && intent!!.component?.className != LiveRoomActivity::class.java.name) intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        // the host keeps the screen's controller: the user goes to the system settings and comes back
        val controller = Robolectric.buildActivity(LiveRoomActivity::class.java, intent).setup()
        val room = controller.get()
        startService()
        waitUntil("entered") { status() == LiveRoomRepository.LiveStatus.ENTER }
        fun overlayQuestion(screen: LiveRoomActivity): CPCustomDialog {
            var ask: CPCustomDialog? = null
            waitUntil("the overlay question") {
                ask = screen.supportFragmentManager.fragments.filterIsInstance<CPCustomDialog>().lastOrNull()
                ask?.dialog?.isShowing == true
            }
            assertEquals("设置浮窗权限？", ask!!.message)
            return ask!!
        }
        // yes: the system's overlay settings open; back with the permission, the room folds
        room.findViewById<View>(R.id.fold).performClick()
        // Confirming opens the system screen for overlay permission.
        overlayQuestion(room).dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        // The settings intent targets this app's own package.
        assertEquals("package:${app.packageName}", settings.dataString)
        ShadowSettings.setCanDrawOverlays(true)
        // Returning from settings with the permission granted makes the room fold on resume.
        controller.pause().stop().restart().start().resume()
        waitUntil("the float window") { PopupViewController.instance.view != null && room.isFinishing }
        PopupViewController.instance.view!!.performClick()
        val back = followSkipping(LiveRoomActivity::class.java)
        // Returning through the float window removes it.
        waitUntil("the room screen again") { PopupViewController.instance.view == null }

        // no: the room cannot stay in the background, so it is left
        ShadowSettings.setCanDrawOverlays(false)
        userPause()
        back.findViewById<View>(R.id.fold).performClick()
        // Refusing leaves no way to stay in the background, so a toast is shown and the room is
        // left.
        overlayQuestion(back).dialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        waitUntil("the failure toast") { ShadowToast.getTextOfLatestToast() == "显示浮窗失败，请检查系统权限" }
        // The service stops itself on leaving; the host then destroys it.
        hostStopsService()
        assertTrue(back.isFinishing)
        waitUntil("the exit reaching the backend") { !roomState(200001)["members"].asString.contains("$uid") }
    }

    @Test
    fun shareTheRoom() {
        storedLogin()
        val room = enterFromList(home(), "小鹿的语音房")
        // Sharing needs the room's info, which arrives after entering.
        waitUntil("the room info") { LiveRoomService.instance!!.viewModel.roomInfo.value != null }
        room.findViewById<View>(R.id.more).performClick()
        room.findViewById<View>(R.id.room_menu_share).performClick()
        // The share action logs under the tag "ShareAction"; one logged line must list both QQ and
        // WEIXIN_CIRCLE.
        val shared = ShadowLog.getLogsForTag("ShareAction").map { it.msg }
        assertTrue(shared.toString(), shared.any { it.contains("QQ") && it.contains("WEIXIN_CIRCLE") })
    }

    @Test
    fun reportTheRoomFromItsInfoCard() {
        val uid = storedLogin()
        // the owner has made 阿杰 a manager
        asUser(100001, "/api2/media/room/200001/manager", "to_uid" to "100002")
        val room = enterFromList(home(), "小鹿的语音房")
        room.findViewById<View>(R.id.room_info_btn).performClick()
        // the card lists the owner first, then the managers
        val managers = room.findViewById<RecyclerView>(R.id.manager_list_view)
        fun row(i: Int) = managers.findViewHolderForAdapterPosition(i)?.itemView
        waitUntil("the owner and the manager on the card") {
            managers.isShown && managers.adapter?.itemCount == 2 &&
                row(0)?.findViewById<TextView>(R.id.nick)?.text == "小鹿" && row(1)?.findViewById<TextView>(R.id.nick)?.text == "阿杰"
        }
        // Each row's flag labels the owner and the manager respectively.
        assertEquals("房主", row(0)!!.findViewById<TextView>(R.id.avatar_user_flag).text.toString())
        assertEquals("管理", row(1)!!.findViewById<TextView>(R.id.avatar_user_flag).text.toString())
        room.findViewById<View>(R.id.room_card_item_report_btn).performClick()
        // Picks a report reason by its exact text in the actions layout.
        findText(room.findViewById(R.id.actions_layout), "广告骚扰")!!.performClick()
        waitUntil("the report in the backend") {
            // The report sent to the backend names room 200001 as target with reason_type "3".
            backend.reports().contains("\"target\":\"200001\"") && backend.reports().contains("\"reason_type\":\"3\"")
        }
        waitUntil("the thanks") { ShadowToast.getTextOfLatestToast() == "我们已收到你的举报信息~" }
        // The report also carries the reporter's uid.
        assertTrue(backend.reports().contains("$uid"))
    }

    // ------------------------------------------------------------------ helpers

    /** A user's pause between two taps (the app refuses a second tap on a button within a second). */
    /** The compere (100001) opens the broadcast of 200001 with the room's live button; returns the button. */
    private fun openBroadcast(room: Activity): TextView {
        // The live button only reads the open-broadcast text once the owner's controls are shown.
        val live = room.findViewById<TextView>(R.id.live_btn)
        waitUntil("the live button") { live.isShown && live.text == "开播" }
        live.performClick()
        // The backend's compere field becomes 100001 when the broadcast is open.
        waitUntil("the broadcast open") { live.text == "关播" && roomState(200001)["compere"].asLong == 100001L }
        return live
    }

    private fun closeBroadcast(live: TextView) {
        userPause()
        // Tapping the same button again closes the broadcast; compere then returns to 0.
        live.performClick()
        waitUntil("the broadcast closed") { roomState(200001)["compere"].asLong == 0L && live.text == "开播" }
    }

    /**
     * Runs the paused main looper forward 1100 ms of simulated time, just over one second,
     * executing any tasks that fall due.
     */
    private fun userPause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun home(): HomePageActivity {
        // Launches the app and follows it to its home screen.
        launch()
        return follow(HomePageActivity::class.java)
    }

    /** The activity of [cls] that the app started, passing over others (the list's first load may enter a KTV room). */
    private fun <T : Activity> followSkipping(cls: Class<T>): T {
        // Polls because the app may start the activity only after some asynchronous work.
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to be started") {
            intent = shadowOf(app).nextStartedActivity
            // Every start intent of another class is taken from the queue and dropped, so a later
            // follow cannot see it.
            while (intent != null && intent!!.component?.className != cls.name) intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The host starts the service that the room screen asked for. */
    private fun startService(): LiveRoomService {
        var intent: Intent? = null
        waitUntil("the room service to be started") {
            // Same draining as followSkipping, over the queue of started services.
            intent = shadowOf(app).nextStartedService
            while (intent != null && intent!!.component?.className != LiveRoomService::class.java.name) {
                intent = shadowOf(app).nextStartedService
            }
            intent != null
        }
        // Only onCreate is run; the built service is not given a start command.
        serviceController = Robolectric.buildService(LiveRoomService::class.java, intent).create()
        return serviceController!!.get()
    }

    /** The host ends a service that stopped itself. */
    private fun hostStopsService() {
        val service = serviceController!!.get()
        // Waits for the service to call stopSelf; Robolectric does not destroy it by itself.
        waitUntil("the service to stop itself") { shadowOf(service).isStoppedBySelf }
        serviceController!!.destroy()
    }

    /**
     * Null before the service exists or before its view model has a status.
     */
    private fun status() = LiveRoomService.instance?.viewModel?.status?.value

    private fun enterFromList(home: HomePageActivity, name: String): LiveRoomActivity {
        val list = roomList(home, RecommendRoomListFragment::class.java)
        // The list may fill after the home screen appears, so the row is polled for.
        waitUntil("$name listed") { item(list, name) != null }
        item(list, name)!!.performClick()
        // The room screen is followed, then its service is started, and only then does the room
        // reach ENTER.
        val room = followSkipping(LiveRoomActivity::class.java)
        startService()
        waitUntil("entered $name") { status() == LiveRoomRepository.LiveStatus.ENTER }
        return room
    }

    private fun roomListFragment(home: HomePageActivity): RoomListFragment =
        home.supportFragmentManager.fragments.filterIsInstance<RoomListFragment>().first()

    private fun roomList(home: HomePageActivity, cls: Class<out Fragment>): RecyclerView {
        var list: RecyclerView? = null
        waitUntil("the ${cls.simpleName}") {
            // The tab fragments are children of RoomListFragment and may be created after it, so
            // the lookup is repeated until the view holds a recycler.
            list = roomListFragment(home).childFragmentManager.fragments.firstOrNull { cls.isInstance(it) }
                ?.view?.findViewById(R.id.room_recyclerView)
            list != null
        }
        return list!!
    }

    /** The row of a list that shows [text]. */
    private fun item(list: RecyclerView, text: String): View? {
        // Only rows currently attached to the list are searched, so a row scrolled out of view
        // reads as absent.
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (findText(child, text) != null) return child
        }
        return null
    }

    private fun findText(v: View, text: String): View? {
        // Depth-first search for a TextView whose whole text equals text; the first match wins.
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun numberPickers(v: View): List<NumberPicker> =
        if (v is NumberPicker) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { numberPickers(v.getChildAt(it)) } else emptyList()

    private fun clickables(v: ViewGroup, out: MutableList<View>) {
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            // Both a clickable container and its clickable children are added, so nested
            // clickables count separately.
            if (child.hasOnClickListeners()) out.add(child)
            if (child is ViewGroup) clickables(child, out)
        }
    }

    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        // Every TextView's text is collected, empty ones included, in depth-first order.
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(texts(v.getChildAt(i)))
        return out
    }

    /**
     * Parses the backend's JSON for a room; fields such as members and boss_queue hold list text,
     * so tests check them with contains or parse them again.
     */
    private fun roomState(roomId: Long): JsonObject = JsonParser().parse(backend.roomState(roomId)).asJsonObject

    /** Another user's client in the audio room (the stand-in keeps rooms in-process). */
    private fun peer(uid: String, roomId: String): ZegoAudioRoom {
        // The user is set statically before the client is built, and each peer is created with its
        // own uid.
        ZegoAudioRoom.setUser(uid, "peer")
        val peer = ZegoAudioRoom()
        // User-state updates are turned on so that a delegate's onUserUpdate is called when others
        // join.
        peer.setUserStateUpdate(true)
        // Joins with no completion callback, so callers wait on later effects rather than on the
        // login itself.
        peer.loginRoom(roomId, null)
        peers.add(peer)
        return peer
    }

    /** Sends [text] with the room's chat bar. */
    private fun say(room: Activity, text: String) {
        // The chat button opens the input bar before its text can be set and sent.
        room.findViewById<View>(R.id.chat_btn).performClick()
        room.findViewById<EditText>(R.id.editInput).setText(text)
        room.findViewById<View>(R.id.send_button).performClick()
    }

    /** The room messages that a client of the audio room receives. */
    private fun roomMessagesSeenBy(peer: ZegoAudioRoom): List<String> {
        // The returned list is the same one the delegate appends to, so callers poll it as
        // messages arrive.
        val received = ArrayList<String>()
        peer.setAudioRoomDelegate(object : AudioRoomDelegate() {
            override fun onRecvRoomMessage(roomId: String, msgList: Array<out ZegoRoomMessage>) {
                msgList.forEach { received.add(it.content) }
            }
        })
        return received
    }

    /** The streams that a client of the audio room sees come and go, as "+uid" and "-uid". */
    private fun streamsSeenBy(peer: ZegoAudioRoom): List<String> {
        // Filled as stream changes arrive; for example, a publish by 100002 followed by its stop
        // gives "+100002" then "-100002".
        val streams = ArrayList<String>()
        peer.setAudioRoomDelegate(object : AudioRoomDelegate() {
            override fun onStreamUpdate(type: ZegoAudioStreamType, stream: ZegoAudioStream) {
                streams.add((if (type == ZegoAudioStreamType.ZEGO_AUDIO_STREAM_ADD) "+" else "-") + stream.userId)
            }
        })
        return streams
    }

    /** Another seed user's websocket, logged in as its app logs in: the party notices it gets, as "status:uid". */
    private fun partyNotices(uid: Long): List<String> {
        // Synchronized, because OkHttp calls the listener on its own threads while the test reads
        // the list on the main thread.
        val notices = Collections.synchronizedList(ArrayList<String>())
        val socket = OkHttpClient().newWebSocket(Request.Builder().url(backend.wsUrl()).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Logs in on open with the seed user's token, as the app's client does.
                webSocket.send("""{"uri":"URI_MINA_USER_LOGIN_REQ","mina_user_login_req":{"uid":"$uid","token":"seed-token-$uid"}}""")
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                // The first 8 bytes of each binary frame are dropped and the rest is parsed as
                // UTF-8 JSON.
                val pk = JsonParser().parse(bytes.substring(8).utf8()).asJsonObject
                // Frames without msg_notice.data_str are ignored; data_str is itself JSON text
                // that is parsed again.
                val data = pk.getAsJsonObject("msg_notice")?.get("data_str")?.asString ?: return
                val notice = JsonParser().parse(data).asJsonObject.getAsJsonObject("party_notice_msg") ?: return
                // Recorded as "status:uid", for example INVITE_TO_MIC for 100002 gives that
                // status, a colon and 100002.
                notices.add("${notice["status"].asInt}:${notice["uid"].asString}")
            }
        })
        sockets.add(socket)
        // Waits until the backend counts the user online, so notices sent after this returns are
        // delivered to the socket.
        waitUntil("$uid's websocket logged in") { backend.isOnline(uid) }
        return notices
    }

    /** Another user's request to the backend, as its app would send it. */
    private fun asUser(uid: Long, path: String, vararg params: Pair<String, String>) {
        // Each pair becomes one form field of the POST body; with no pairs the body is empty.
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        // Any trailing slash of the base URL is trimmed so that joining it with path does not
        // double the slash.
        val request = Request.Builder().url(backend.httpUrl().trimEnd('/') + path)
            .header("X-App-Token", "seed-token-$uid").header("X-App-Uid", "$uid").post(body).build()
        OkHttpClient().newCall(request).execute().use { resp ->
            val text = resp.body()!!.string()
            // The backend's answer must contain code 0; on failure the whole response text is the
            // assertion message, and use closes the response either way.
            assertTrue(text, text.contains("\"code\":0"))
        }
    }
}
