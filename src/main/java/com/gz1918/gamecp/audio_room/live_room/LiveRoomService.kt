/*
 * Android Service that owns an active room session for as long as the user is in it.
 * `startService` passes the room id and type through companion fields, because the service reads
 * them in `onCreate`. `onCreate` chooses a KTV or plain view model, builds a message worker that
 * pulls from it, broadcasts the view model over EventBus, enters the room and starts the worker.
 * `onDestroy` stops the worker and leaves the room. If no deliberate stop set `artificiallyStop`,
 * it treats the shutdown as a system reclaim: it shows a toast, hides the floating view and posts
 * a release event. App background and foreground events move the service into and out of the
 * foreground with a notification.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.ktv_room.KtvRoomViewModel
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.NotificationsUtils
import com.gz1918.gamecp.common.actionInDebugMode
import com.gz1918.gamecp.common.event.AppBackgroundEvent
import com.gz1918.gamecp.common.event.AppForegroundEvent
import com.gz1918.gamecp.common.event.ClearBeforeLogoutEvent
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.PopupViewController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * LiveRoomService
 *
 */
class LiveRoomService : Service() {

    private val TAG = "LiveRoomService"
    // RoomMsgWorker
    var roomMsgWorker: RoomMsgWorker? = null
    // ViewModel
    lateinit var viewModel: LiveRoomViewModel
    // 是否人为停止
    private var artificiallyStop = false

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Log.d(TAG, "on create")

        EventBus.getDefault().register(this)

        assert(!TextUtils.isEmpty(roomId))
        // Stops through the flagged path so that `onDestroy` does not report a system reclaim.
        // `viewModel` stays uninitialised in this case, which is why `onDestroy` wraps `leaveRoom`
        // in try/catch.
        if (roomId == null) {
            stopArtificially()
            return
        }

        // 根据不同房间类型，实例 ViewModel
        viewModel = when (roomType) {
            RoomType.KTV -> KtvRoomViewModel(this)
            else -> LiveRoomViewModel(this)
        }

        viewModel.roomId = roomId!!

        initRoomMsgWorker()

        // bind view model
        EventBus.getDefault().post(LiveRoomViewModelEvent(viewModel))

        viewModel.enterRoom()

        roomMsgWorker?.start()
    }

    override fun onDestroy() {
        Log.d(TAG, "on destroy")
        EventBus.getDefault().unregister(this)

        instance = null

        // The worker is stopped first so it no longer fetches messages while the room is being
        // left.
        roomMsgWorker?.stop()

        try {
            viewModel.leaveRoom()
        } catch (e: Exception) {
            Log.e(TAG, e)
        }

        // The flag is set only by `stopArtificially` and `stopService`; any other destruction is
        // treated as the system releasing the room.
        if (!artificiallyStop) {
            BaseActivity.addWaitingToast("房间资源被系统回收，请重进房间")
            // 停止浮窗
            LiveRoomActivity.hideFloatView()
            // 房间内资源已释放
            EventBus.getDefault().post(LiveRoomServiceReleaseBySystemEvent())
        }

        super.onDestroy()
    }

    /**
     * Description: stopService
     */
    fun stopArtificially() {
        artificiallyStop = true
        stopSelf()
    }

    fun unbindActivity() {
        // Drops every listener, so callbacks no longer reach a detached screen while the service
        // keeps running.
        roomMsgWorker?.setMsgListListener(null)
        viewModel.roomStateListener = null
        viewModel.roomUserListener = null
        viewModel.managerListener = null
    }

    /**
     * 初始化消息处理类
     */
    private fun initRoomMsgWorker() {
        Log.d(TAG, "init room msg worker")

        // The worker pulls messages through this producer, which delegates to the view model's
        // queue.
        roomMsgWorker = RoomMsgWorker(object : RoomMsgWorker.MsgProducer {
            override fun fetchRoomMsg(): RoomMessage? {
                return viewModel.fetchRoomMsg()
            }

        })
    }

    @Subscribe
    fun onReset(event: LiveRoomResetEvent) {
        roomMsgWorker?.reset()
    }

    // 登出前离开房间
    @Subscribe
    fun onEventBoforeLogout(event: ClearBeforeLogoutEvent) {
        PopupViewController.instance.removeView()
        // The room is left and the flag is set before stopping, so `onDestroy` leaves the room
        // again inside its try/catch and skips the reclaim toast.
        viewModel.leaveRoom()
        stopArtificially()
    }

    @Subscribe
    fun onDebugStopService(event: LiveRoomStopServiceDebugEvent) {
        // Calls `stopSelf` without setting the flag, so in debug mode `onDestroy` follows the
        // system-reclaim path.
        actionInDebugMode {
            stopSelf()
        }
    }

    // 切入后台
    @Subscribe
    fun onAppChangeToBackground(event: AppBackgroundEvent) {
        // Uses the trimmed room name as the title, or an empty string when no room info is loaded.
        val progressNotification = NotificationsUtils.createBaseNotification(
                this,
                viewModel.roomInfo.value?.trimRoomName?.toString() ?: "",
                "房间正在后台运行")
        val NOTIFICATION_ID = 999;//只要大于0应该就可以
        // Promotes the service to the foreground while the app is in the background.
        startForeground(NOTIFICATION_ID, progressNotification)
    }

    // 重回前台
    @Subscribe
    fun onAppChangeToForeground(event: AppForegroundEvent) {
        // Passing true also removes the notification shown by `startForeground`.
        stopForeground(true)
    }

    companion object {
        // instance
        var instance: LiveRoomService? = null

        // 房间 id
        var roomId: String? = null
        // 房间类型
        var roomType: RoomType = RoomType.AUDIO_LIVE

        /**
         * @param context cxt
         */
        fun startService(context: Context, roomId: String, roomType: RoomType) {
            // Ignored while a service instance exists, even when the room id or type differs.
            if (instance == null) {
                this.roomId = roomId
                this.roomType = roomType
                context.startService(Intent(context, LiveRoomService::class.java))
            }
        }

        fun stopService(context: Context) {
            if (instance != null) {
                // The flag is set before stopping so that `onDestroy` skips the system-reclaim
                // handling.
                instance!!.artificiallyStop = true
                context.stopService(Intent(context, LiveRoomService::class.java))
            }
        }
    }
}
