/*
 * Runs the screen for a live audio room. A running LiveRoomService owns the room session and its
 * LiveRoomViewModel, and this activity only attaches to them. onCreate builds every panel manager
 * through initializeView, then either starts the service, restarts it for another room, or reuses
 * its view model at once. Once initViewModel has run, LiveData observers drive the buttons and
 * panels, and the listeners turn taps into view-model calls. Folding or pressing back unbinds from
 * the service and leaves a floating window in its place, so the session keeps running after finish
 * until the window's exit button or close stops it.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.ktv_room.KtvRoomActivity
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.actionUntilSituation
import com.gz1918.gamecp.common.displayView
import com.gz1918.gamecp.common.getPx
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.isViewVisible
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.postMainExecute
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.permissions.FloatViewPermissionActivity
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.EmojiEditTextBar
import com.gz1918.gamecp.component.MicSiteView
import com.gz1918.gamecp.component.PopupViewController
import com.gz1918.gamecp.component.ScreenView
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.order.CreateOrderActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.session.ChatActivity
import com.gz1918.gamecp.session.MsgListActivity
import com.gz1918.gamecp.session.MsgListViewModel
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.util.ArrayList
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Also receives avatar taps from AvatarClickListenerSingleton once initAvatarMenu registers it,
 * and acts as the host that the Observer helper classes call back into.
 */
open class LiveRoomActivity : FloatViewPermissionActivity(), AvatarClickListener
{
    companion object
    {
        // Intent key for the room id. An empty id means "return to the room the running service
        // already holds", which onCreate checks.
        const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"


        // Shortcut for opening a plain audio live room. It delegates to the overload below with
        // RoomType.AUDIO_LIVE.
        fun startActivity(context: Context,
                          roomId: String = "",
                          requestSameType: Boolean = false,
                          apply: (Intent.() -> Unit) = {})
        {
            startActivity(context, roomId, RoomType.AUDIO_LIVE, requestSameType, apply)
        }

        // Chooses the activity class from roomType, fills the intent, lets the caller add extras
        // through apply, then logs an analytics event.
        fun startActivity(context: Context,
                          roomId: String = "",
                          roomType: RoomType,
                          requestSameType: Boolean = false,
                          apply: (Intent.() -> Unit) = {})
        {
            // With requestSameType set, the call refuses to switch types while a room service is
            // running. For example, if a KTV room is open and an AUDIO_LIVE request arrives, a
            // toast is shown and nothing is launched. When requestSameType is false, no check is
            // made.
            if (requestSameType && LiveRoomService.instance != null && LiveRoomService.roomType != roomType)
            {
                // The application context is used for the toast because the launch is abandoned
                // and the caller's context may be short-lived.
                val appContext = context.applicationContext
                showToast(appContext, "请先退出当前房间")
                return
            }

            val cls =
                    when (roomType)
                    {
                        // A KTV room opens KtvRoomActivity. Every other type opens this class.
                        RoomType.KTV -> KtvRoomActivity::class.java
                        else -> LiveRoomActivity::class.java
                    }

            val intent = Intent(context, cls)
            intent.putExtra(EXTRA_ROOM_ID, roomId)
            // apply runs after EXTRA_ROOM_ID is set, so it can still overwrite that extra.
            apply.invoke(intent)

            // Android requires FLAG_ACTIVITY_NEW_TASK when the launch comes from a non-activity
            // context such as the application or a service. Any context that is not a BaseActivity
            // gets the flag.
            if (context !is BaseActivity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

            MobclickAgent.onEvent(context, "enter_room", roomId)
        }


        // Builds the floating window shown after the room is folded. prepareInfo fills in the room
        // name, avatar and animation before the view is displayed. The view is inflated from the
        // application object with no parent, so it does not hold on to the activity that is
        // finishing.
        private fun initAndShowFloatView(
                roomType: RoomType = RoomType.AUDIO_LIVE,
                prepareInfo: ((View) -> Unit) = {}
        )
        {
            val application = CPApplication.INSTANCE!!
            val inflater = application.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val floatView = inflater.inflate(R.layout.live_room_float_window, null)

            // prepareInfo runs before the listeners are attached and before the view is displayed,
            // so the caller sees the freshly inflated view.
            prepareInfo(floatView)
            floatView.setNonQuickClickListener {
                // 空房间号表示回到当前房间
                startActivity(it.context, roomType = roomType)
            }
            floatView.findViewById<View>(R.id.live_room_exit).setNonQuickClickListener {
                // The exit button ends the session as well as removing the window. Hiding the
                // window alone would leave the service running.
                LiveRoomService.instance?.stopArtificially()
                hideFloatView()
            }

            // The window is handed to PopupViewController 200 ms later on the main thread. The
            // activity has already finished by then, because showFloatViewAfterPermission calls
            // finish right after this returns.
            postDelayMainExecute(200) {
                PopupViewController.displayFloatView(floatView)
            }
        }


        // Removes the floating window. onCreate calls it too, so re-entering a room never leaves
        // the old window on screen.
        fun hideFloatView()
        {
            PopupViewController.instance.view?.let {
                try
                {
                    // Stops the pulsing scale animation started in realShowFloatView. If the
                    // background has no animation, the call throws, and the catch below only logs
                    // it so the window is still hidden.
                    it.findViewById<View>(R.id.float_icon_bg).animation.cancel()
                }
                catch (e: Exception)
                {
                    Log.w("LiveRoomActivity", "stop float view animation: $e")
                }
            }
            PopupViewController.hideFloatView()
        }
    }


    // Log tag for the messages this class writes.
    override var TAG: String = "LiveRoomActivity"

    // Read fresh on every access, so this becomes null as soon as the service clears its static
    // instance. Callers use ?. or !! on it for that reason.
    private val service: LiveRoomService? get() = LiveRoomService.instance

    // Assigned only in initViewModel. Many click listeners and helpers read it, so they rely on
    // the view model having arrived first.
    lateinit var viewModel: LiveRoomViewModel
        protected set

    private lateinit var roomMsgManager: RoomMsgManager
    internal lateinit var roomInfoCardManager: RoomInfoCardManager
    private lateinit var roomUserManager: RoomUserListManager
    // Overlay panels in the order they are created by initializeView. onBackPressed walks this
    // list to close the first one that is showing.
    private val screenViewList = ArrayList<ScreenView>()

    private lateinit var reportRoomManager: ReportRoomManager
    protected lateinit var micSiteManager: MicSiteManager

    protected lateinit var avatarMenuManager: AvatarMenuManager
    // Maps each avatar-menu action onto the matching view-model call. onUserInfoCard and
    // onMoveToRoom instead open local UI.
    protected val avatarMenuManagerListener: AvatarMenuManager.ItemClickListener = object : AvatarMenuManager.ItemClickListener
    {
        override fun onUserInfoCard(uid: Long)
        {
            // If the user has already left the room, no card is shown.
            viewModel.getRoomUserInfo(uid)?.let {
                userCardManager.showCard(it)
            }
        }

        override fun onKickMic(uid: Long)
        {
            viewModel.kickMic(uid)
        }

        override fun onKickUser(uid: Long)
        {
            viewModel.kickUser(uid)
        }

        override fun onChangeManager(uid: Long, add: Boolean)
        {
            // One menu entry both grants and revokes manager rights. add decides between
            // setManager and fireManager.
            if (add)
                viewModel.setManager(uid)
            else
                viewModel.fireManager(uid)
        }

        override fun onMoveToRoom(uid: Long)
        {
            // Switches the child-room drawer into its move-user mode for this uid before opening
            // it. initDrawer's close listener resets that mode.
            roomGroupManager.resetState(true, uid)
            drawerLayout?.openDrawer(Gravity.START)
        }

        override fun onInviteToMic(uid: Long)
        {
            viewModel.inviteToMic(uid)
        }

        override fun onBanUser(uid: Long)
        {
            viewModel.banUser(uid)
        }
    }

    private lateinit var userCardManager: UserCardManager
    private lateinit var menuManager: RoomMenuManager
    private lateinit var roomGroupManager: RoomGroupManager
    internal lateinit var dispatchOrderManager: DispatchOrderManager
    protected lateinit var micQueueManager: MicQueueManager
    internal var dispatchTimer: Timer? = null
    private lateinit var giftListManager: GiftListManager

    // Looked up on every access. Layouts without R.id.drawerLayout give null here, but initDrawer
    // dereferences it with !!, so any layoutId override must contain it.
    private val drawerLayout: DrawerLayout? get() = this.findViewById(R.id.drawerLayout)


    // Every manager is built before the service branch, because initViewModel wires
    // roomInfoCardManager and roomUserManager into the view model and may run synchronously in the
    // last branch.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(this.layoutId)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Entering a room always clears the floating window left by a previous fold.
        hideFloatView()

        // Registration comes before LiveRoomService.startService, so the LiveRoomViewModelEvent
        // posted by a newly started service reaches onViewModelCreated.
        EventBus.getDefault().register(this)

        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        showBlockProgress()

        initializeView()

        // Three cases. If no service is running, one is started and the view model arrives later
        // through EventBus. If the service holds room "A" and the intent asks for "B", the old
        // service is stopped and restarted for "B". If the intent carries "" or "A", the existing
        // view model is reused.
        if (service == null)
        {
            LiveRoomService.startService(this, roomId, roomType)
        }
        else if (roomId != "" && LiveRoomService.roomId != roomId)
        {
            stopOldServiceForNewRoom(roomId)
        }
        else
        {
            // The reuse branch never re-enters the room, so the screen is filled from the view
            // model's current data instead of waiting for onEnter.
            initViewModel(service!!.viewModel)
            initViewDataWithSavedState()
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Reapplied on every resume because the system may restore the navigation bar while the
        // activity is in the background.
        ComponentUtil.addSystemUi(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    // Stops the current session, then passes a 100 interval, the condition that a service instance
    // exists, and the restart for roomId to actionUntilSituation.
    private fun stopOldServiceForNewRoom(roomId: String)
    {
        service?.stopArtificially()
        actionUntilSituation(100, {
            service != null
        }, {
            LiveRoomService.startService(this, roomId, roomType)
        })
    }

    // Subclasses can supply another layout. It must still contain every view id that
    // initializeView looks up.
    open val layoutId: Int = R.layout.activity_live_room

    // Passed to the service, the mic queue manager and the edit screens. In this class it also
    // picks the floating window's target class through startActivity.
    open val roomType: RoomType = RoomType.AUDIO_LIVE

    // Order matters only where one step reads a field another creates. initDrawer and initGesture
    // come last, after the managers they reference exist.
    open fun initializeView()
    {
        initMicSiteManager()
        initChat()
        initRoomUserManager()
        initRoomInfoCard()
        initAvatarMenu()
        initUserCard()
        initMoreMenu()
        initDispatchOrder()
        initReportManager()
        initRoomGroup()
        initMicQueueManager()
        initButtonListener()
        initGiftListManager()
        initUnreadMsgView()
        initDrawer()
        initGesture()
    }

    private fun initGesture()
    {
        // A fling is treated as a horizontal swipe only when it moves more than 100 px sideways
        // and drifts less than 100 px vertically. For example, going from x=500 to x=350 with 40
        // px of vertical drift is a left swipe, and it opens the END drawer, which holds the user
        // list.
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener()
        {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean
            {
                // Either event can be null, for instance when the down event was consumed
                // elsewhere, so no swipe can be measured.
                if (e1 == null || e2 == null)
                {
                    return false
                }
                if (e1.x - e2.x > 100 && Math.abs(e1.y - e2.y) < 100)
                {
                    // 左滑
                    this@LiveRoomActivity.drawerLayout?.openDrawer(Gravity.END)
                    return true
                }
                else if (e2.x - e1.x > 100 && Math.abs(e1.y - e2.y) < 100)
                {
                    // 右滑
                    this@LiveRoomActivity.drawerLayout?.openDrawer(Gravity.START)
                    return true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
        // Swipes are detected only over the chat list. The listener returns the detector's result,
        // so an event reaches the list's own scrolling unless the detector reports it as handled.
        findViewById<RecyclerView>(R.id.msg_list).setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
        }
    }

    private fun initDrawer()
    {
        // With a transparent scrim, the room behind an open drawer is not dimmed.
        drawerLayout!!.setScrimColor(Color.TRANSPARENT)

        drawerLayout!!.addDrawerListener(object : DrawerLayout.SimpleDrawerListener()
        {
            override fun onDrawerClosed(drawerView: View)
            {
                // Closing the child-room drawer clears any move-user mode set by onMoveToRoom, so
                // the next plain opening shows the normal room list.
                if (drawerView == findViewById<RelativeLayout>(R.id.child_room_rl))
                {
                    roomGroupManager.resetState()
                }
            }
        })
        // Both drawers have their content pushed below the status bar, because the window draws
        // under a transparent status bar as set in onCreate.
        val statusBarHeight = ComponentUtil.getStatusBarHeight().toInt()
        Log.i(TAG, "statusBarHeight -> ${getPx(statusBarHeight)}")
        findViewById<RelativeLayout>(R.id.child_room_rl).setPadding(0, statusBarHeight, 0, 0)
        findViewById<FrameLayout>(R.id.room_user_ll).setPadding(0, statusBarHeight, 0, 0)
    }

    private fun initUnreadMsgView()
    {
        val leftLayout = findViewById<FrameLayout>(R.id.unread_msg_fl)
        leftLayout.setNonQuickClickListener {
            MsgListActivity.start(it.context)
        }
        // This unread counter is shared app-wide rather than per room. A null count counts as 0,
        // so the badge is hidden until a positive count arrives.
        val msgListViewModel = MsgListViewModel.shared
        msgListViewModel.allUnreadCount.observe(this, Observer { count ->
            displayView(findViewById<FrameLayout>(R.id.unread_msg_fl), (count ?: 0) > 0)
        })
    }

    // Runs once per view model: on the reuse branch of onCreate, or when the service posts
    // LiveRoomViewModelEvent. Observers are registered with this activity as lifecycle owner, so
    // they are removed when it is destroyed.
    protected open fun initViewModel(viewModel: LiveRoomViewModel)
    {
        this.viewModel = viewModel
        onRoomStatus()
        onLiveStatus()
        onRoomEvent()
        // onEnter fires after a successful room entry, including a switch to another room through
        // changeToRoom, and refreshes all room-bound UI through updateAfterEnter.
        viewModel.roomStateListener = object : RoomStateListener
        {
            override fun onEnter()
            {
                updateAfterEnter()
            }
        }

        // The message manager starts from the service worker's current message list, then
        // registers as its listener, so messages received before this activity existed are still
        // shown.
        roomMsgManager = RoomMsgManager(findViewById(R.id.msg_list), service!!.roomMsgWorker!!.getMsgList())
        service!!.roomMsgWorker!!.setMsgListListener(roomMsgManager)
        // These managers must already exist here, which is why initializeView runs before any
        // initViewModel call.
        viewModel.managerListener = roomInfoCardManager
        viewModel.roomUserListener = roomUserManager
    }

    /**
     * 重建Activity时不会重新进入房间，所以用ViewModel现有的数据刷新界面，
     * 并手动向ViewModel请求一次麦位和房间用户数据
     */
    private fun initViewDataWithSavedState()
    {
        updateDataWithViewModel()
        postMainExecute {
            viewModel.requestAllMicSiteState()
            viewModel.requestAllRoomUser()
        }
    }

    // Posted by the service once its view model exists. Only used when this activity started the
    // service.
    @Subscribe
    fun onViewModelCreated(event: LiveRoomViewModelEvent)
    {
        initViewModel(event.viewModel)
    }

    // The system has released the service, so the room screen is closed as well.
    @Subscribe
    fun onServiceReleaseBySystem(event: LiveRoomServiceReleaseBySystemEvent)
    {
        close()
    }

    // Leaves the room completely: unbinds, stops the service, then finishes. Contrast fold, which
    // keeps the session alive.
    private fun close()
    {
        service?.unbindActivity()
        service?.stopArtificially()
        finish()
    }

    // Keeps the session running. The activity detaches from the service, and a floating window
    // will be shown and this activity finished if permission allows.
    private fun fold()
    {
        service?.unbindActivity()
        showFloatView()
    }

    private fun showFloatView()
    {
        // Without overlay permission, floatViewError closes the room, so denying permission ends
        // the session rather than leaving it running with no UI.
        checkFloatViewPermission {
            if (it)
            {
                showFloatViewAfterPermission()
            }
            else
            {
                Log.i(TAG, "without float view permission")
                floatViewError()
            }
        }
    }

    private fun showFloatViewAfterPermission()
    {
        try
        {
            // finish runs only after the window was handed over, so an exception here leaves the
            // activity open long enough for floatViewError to close the room.
            realShowFloatView()
            finish()
        }
        catch (e: Exception)
        {
            Log.e(TAG, "float view exception $e")
            floatViewError()
        }
    }

    private fun realShowFloatView()
    {
        initAndShowFloatView(roomType) { view ->
            val name = view.findViewById<TextView>(R.id.live_room_name)
            val avatar = view.findViewById<SimpleDraweeView>(R.id.live_room_avatar)
            val bgView = view.findViewById<View>(R.id.float_icon_bg)
            // Pulses the icon background between full size and 80% around its centre. REVERSE with
            // INFINITE repeats gives a 2000 ms shrink followed by a 2000 ms grow, endlessly, until
            // hideFloatView cancels it.
            val animation = ScaleAnimation(1f, 0.8f, 1f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                           ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
            animation.repeatMode = ScaleAnimation.REVERSE
            animation.repeatCount = Animation.INFINITE
            animation.duration = 2000
            bgView.startAnimation(animation)

            // If room info has not loaded yet, the window keeps the layout's default name and
            // icon.
            viewModel.roomInfo.value?.also { roomInfo ->
                name.text = roomInfo.trimRoomName
                avatar.setImageURI(imageFitSize(roomInfo.icon, 90, 90, 100))
            }
        }
    }

    private fun floatViewError()
    {
        showToast(this, "显示浮窗失败，请检查系统权限")
        close()
    }

    // Resets the live and dispatch buttons for the new room, clears the message worker, rebinds
    // managers to the new room ids and refreshes the gift catalogue.
    private fun updateAfterEnter()
    {
        resetBtn()
        setDispatchVisibility()
        service?.roomMsgWorker?.reset()
        updateDataWithViewModel()
        ServiceFactory.configService.fetchGiftList()
    }

    // Pushes room identity and ownership into every manager that caches it. owner must already be
    // set on the view model, or the !! throws.
    private fun updateDataWithViewModel()
    {
        avatarMenuManager.update(viewModel.isOwner())
        roomInfoCardManager.roomId = viewModel.roomId
        roomInfoCardManager.isOwner = viewModel.isOwner()
        roomInfoCardManager.owner = viewModel.owner!!
        roomGroupManager.isOwner = viewModel.isOwner()
        roomGroupManager.rootId = viewModel.parentId
        roomGroupManager.currentRoomId = viewModel.roomId
        // Resetting before refresh makes the drawer rebuild its list for the current room in
        // normal mode.
        roomGroupManager.resetState()
        roomGroupManager.refresh()
        dispatchOrderManager.currentRoomId = viewModel.roomId
        micQueueManager.roomId = viewModel.roomId
        giftListManager.viewModel = viewModel
    }

    private fun onRoomStatus()
    {
        // Maps entry and leave states to the blocking progress dialog. Being kicked or hitting an
        // error closes the room, which stops the service. Null and any other status are ignored.
        viewModel.status.observe(this, Observer {
            Log.d(TAG, "status changed: $it")
            if (it == null)
                return@Observer
            when (it)
            {
                LiveRoomRepository.LiveStatus.ENTERING -> showBlockProgress()
                LiveRoomRepository.LiveStatus.ENTER -> hideBlockProgress()
                LiveRoomRepository.LiveStatus.KICKED ->
                {
                    showToast(this, msg = "你已被管理员踢出房间", long = true)
                    close()
                }
                LiveRoomRepository.LiveStatus.ERROR ->
                {
                    close()
                }
                LiveRoomRepository.LiveStatus.LEAVING -> showBlockProgress()
                LiveRoomRepository.LiveStatus.LEFT -> hideBlockProgress()
                else ->
                {
                }
            }
        })
    }

    private fun onLiveStatus()
    {
        // Keeps the live button in step with broadcast state. A null value falls to the empty else
        // branch.
        viewModel.livingState.observe(this, Observer {
            Log.d(TAG, "living state: $it")
            when (it)
            {
                false ->
                {
                    // When the broadcast ends, the button goes back to its idle state and any open
                    // mic-queue panel is closed.
                    resetBtn()
                    if (micQueueManager.getDisplaying())
                    {
                        micQueueManager.hide()
                    }
                }
                true ->
                {
                    // While live, only the compere gets the activated stop control. Other managers
                    // lose the button entirely. Users who cannot manage keep whatever resetBtn
                    // left, which is hidden.
                    if (viewModel.isCompere())
                    {
                        findViewById<TextView>(R.id.live_btn).let {
                            it.text = "关播"
                            it.isActivated = true
                            showView(it)
                        }
                    }
                    else
                    {
                        if (viewModel.canManage())
                        {
                            findViewById<TextView>(R.id.live_btn).let { hideView(it) }
                        }
                    }
                }
                else ->
                {
                }
            }
        })
    }

    private fun onRoomEvent()
    {
        // The room info card is refreshed in place only while it is open. RoomInfoObserver below
        // handles the rest of the room-info changes.
        viewModel.roomInfo.observe(this, Observer { info ->
            if (info != null && roomInfoCardManager.getDisplaying())
            {
                roomInfoCardManager.showCard(info)
            }
        })
        viewModel.roomInfo.observe(this, RoomInfoObserver(this))
        // A null role is ignored. Any real role refreshes role-dependent panels through onRoleSet.
        viewModel.myRole.observe(this, Observer {
            Log.d(TAG, "my role $it")
            when (it)
            {
                null ->
                {
                }
                else ->
                {
                    onRoleSet()
                }
            }
        })
        // A non-null block state both shows the progress dialog and supplies its content. null
        // hides it.
        viewModel.blockState.observe(this, Observer { state ->
            Log.d(TAG, "block state $state")
            if (state != null)
            {
                showBlockProgress(state)
            }
            else
            {
                hideBlockProgress()
            }
        })
        // Only the compere flag is taken from viewModel.isCompere(). The emitted value itself is
        // ignored.
        viewModel.compere.observe(this, Observer {
            micSiteManager.isCompere = viewModel.isCompere()
        })
        // The mic button is activated whenever the mic is not enabled, including a null value. For
        // example, enable=false makes isActivated true.
        viewModel.enableMic.observe(this, Observer { enable ->
            val mic = findViewById<ImageView>(R.id.mic_btn)
            mic.isActivated = enable != true
        })
        initMicQueueBtnEvent()
        observeMicBtnVisibility()

        // An open dispatch panel is re-shown so it reflects the new order data.
        // DispatchOrderObserver handles the rest.
        viewModel.dispatchOrder.observe(this, Observer {
            if (dispatchOrderManager.getDisplaying())
            {
                dispatchOrderManager.show()
            }
        })
        viewModel.dispatchOrder.observe(this, DispatchOrderObserver(this))

        // The event is cleared once shown, because LiveData redelivers its last value to new
        // observers. Without this the toast would repeat after a configuration change.
        viewModel.roomToast.observe(this, Observer { toastEvent ->
            if (toastEvent == null) return@Observer
            toastEvent.msg?.also {
                showToast(this, it)
                viewModel.clearRoomToastEvent()
            }
        })
    }

    // Open so that subclasses can drive the mic button differently. Here a null visibility leaves
    // the button as it is.
    open fun observeMicBtnVisibility()
    {
        viewModel.micVisibility.observe(this, Observer {
            it?.also {
                displayView(findViewById<ImageView>(R.id.mic_btn), it)
            }
        })
    }

    // Each queue button's label and state come from its proxy through MicQueueObserver. A tap
    // first goes to the view model, and the queue panel opens only when that call returns false.
    open fun initMicQueueBtnEvent()
    {
        observeMicQueueBtn(viewModel.bossMicQueueProxy, findViewById(R.id.boss_mic_btn))
        observeMicQueueBtn(viewModel.providerQueueProxy, findViewById(R.id.provider_mic_btn))

        findViewById<TextView>(R.id.provider_mic_btn)!!.setNonQuickClickListener {
            if (!viewModel.clickProviderMic())
            {
                micQueueManager.showMicQueue(MicQueue.ProviderType, viewModel.isCompere())
            }
        }
        findViewById<TextView>(R.id.boss_mic_btn)!!.setNonQuickClickListener {
            if (!viewModel.clickBossMic())
            {
                micQueueManager.showMicQueue(MicQueue.BossType, viewModel.isCompere())
            }
        }
    }

    protected fun observeMicQueueBtn(proxy: LiveRoomViewModel.MicQueueProxy, btn: TextView)
    {
        // MicQueueObserver gets this activity as a parameter so it can call back into it when the
        // status changes.
        proxy.status.observe(this, MicQueueObserver(proxy, this, btn))
    }

    private fun initChat()
    {
        Log.d(TAG, "init chat")
        // The chat button reveals the emoji input bar and opens its panel. The bar hides itself
        // again through onHidden.
        findViewById<LinearLayout>(R.id.chat_btn).setOnClickListener {
            Log.d(TAG, "click chat btn")
            showView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
            findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).showPanel()
        }
        val bar = findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar)
        bar.listener = object : EmojiEditTextBar.Listener
        {
            override fun onSendButtonClick(text: String): Boolean
            {
                // Returning true tells the bar the send was accepted, whatever the view model then
                // does with the text.
                viewModel.sendChatMsg(text)
                return true
            }

            override fun onHidden()
            {
                hideView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
            }
        }
    }

    private fun initMicSiteManager()
    {
        Log.d(TAG, "init mic site")
        createMicSiteManager()
        showView(findViewById<TextView>(R.id.compere_flag))
        forClearMicSites()
    }

    // Open so that room types with a different mic layout can build their own MicSiteManager. The
    // main seat starts with no occupant through setInfo(null).
    open fun createMicSiteManager()
    {
        val micSiteViewHolder = MicSiteViewHolder(
                findViewById<MicSiteView>(R.id.mic_site_view),
                findViewById(R.id.mic_site_nick),
                "主持人")
        micSiteViewHolder.setInfo(null)
        micSiteManager = MicSiteManager(this, micSiteViewHolder, findViewById(R.id.mic_site_list))
    }

    private fun forClearMicSites()
    {
        // A long press on the main seat clears all mic sites, but only for users who can manage.
        // Returning false for everyone else leaves the press unconsumed.
        findViewById<MicSiteView>(R.id.mic_site_view).setOnLongClickListener {
            if (viewModel.canManage())
            {
                viewModel.clearMicSites()
                true
            }
            else
                false
        }
    }


    // Open so that subclasses can supply another menu. Any replacement should keep
    // avatarMenuManagerListener attached, because this class relies on it.
    open fun createAvatarMenu()
    {
        avatarMenuManager = AvatarMenuManager(this)
        avatarMenuManager.listener = avatarMenuManagerListener
    }

    private fun initAvatarMenu()
    {
        Log.d(TAG, "init avatar")
        createAvatarMenu()

        // Paired with the unregister in onDestroy. While registered, avatar taps elsewhere in the
        // room call onAvatarClick here.
        AvatarClickListenerSingleton.register(this)

        screenViewList.add(avatarMenuManager)
    }

    private fun initUserCard()
    {
        Log.d(TAG, "init user")
        userCardManager = UserCardManager(this)
        userCardManager.listener = object : UserCardManager.ItemClickListener
        {
            override fun onChat(uid: Long)
            {
                // Opening a chat or the profile screen leaves the room session running.
                ChatActivity.startActivity(this@LiveRoomActivity, uid.toString())
            }

            override fun onDetailInfo(uid: Long)
            {
                UserHomeActivity.startActivity(this@LiveRoomActivity, uid)
            }

            override fun onReport(uid: Long)
            {
                // todo
                showToast(this@LiveRoomActivity, "todo: on report")
            }

            override fun onOrder(uid: Long)
            {
                CreateOrderActivity.startActivity(this@LiveRoomActivity, uid)
            }
        }
        screenViewList.add(userCardManager)
    }

    private fun initRoomUserManager()
    {
        // Picking a user from the list closes the END drawer that holds it.
        roomUserManager = RoomUserListManager(findViewById(R.id.room_user_rv), {
            drawerLayout?.closeDrawer(Gravity.END)
        })
    }

    private fun initRoomInfoCard()
    {
        Log.d(TAG, "init room info")
        roomInfoCardManager = RoomInfoCardManager(this)
        // Reporting goes through reportRoomManager, which turns the chosen reason into
        // viewModel.reportRoom.
        roomInfoCardManager.listener = object : RoomInfoCardManager.ItemClickListener
        {
            override fun onSet()
            {
                editRoomInfo()
            }

            override fun onReport()
            {
                reportRoomManager.show()
            }

            override fun onFireManager(uid: Long)
            {
                viewModel.fireManager(uid)
            }
        }
        findViewById<TextView>(R.id.room_info_btn).setOnClickListener {
            showRoomInfoCard()
        }
        screenViewList.add(roomInfoCardManager)
    }

    private fun initMoreMenu()
    {
        Log.d(TAG, "init more")
        menuManager = RoomMenuManager(this)
        // The more menu mirrors other entry points: exit calls close, children and users open the
        // START and END drawers, and share posts the room.
        menuManager.listener = object : RoomMenuManager.Listener
        {
            override fun onExit()
            {
                close()
            }

            override fun onSet()
            {
                editRoomInfo()
            }

            override fun onChildren()
            {
                drawerLayout?.openDrawer(Gravity.START)
            }

            override fun onUser()
            {
                drawerLayout?.openDrawer(Gravity.END)
            }

            override fun onShare()
            {
                // Sharing stops silently until both the room name and the icon are loaded.
                val roomName = viewModel.roomInfo.value?.trimRoomName ?: return
                val icon = viewModel.roomInfo.value?.icon ?: return
                val share = ShareAction(this@LiveRoomActivity)

                val web = UMWeb("https://a.app.qq.com/o/simple.jsp?pkgname=com.gz1918.gamecp")
                web.setTitle("发现一个挺好的陪玩语音房，一起来看看！")//标题
                web.setThumb(UMImage(this@LiveRoomActivity, icon))
                web.setDescription(roomName)//描述
                // The share sheet offers only QQ, WeChat and WeChat Moments.
                share.withMedia(web)
                    .setDisplayList(
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE)
                    .open()
            }

            override fun onRoot()
            {
                assert(!viewModel.isRoot())
                viewModel.changeToRoot()
            }
        }
        findViewById<ImageView>(R.id.more).setOnClickListener { menuManager.show() }
        screenViewList.add(menuManager)
    }

    private fun initRoomGroup()
    {
        roomGroupManager = RoomGroupManager(
                findViewById(R.id.child_room_title),
                findViewById(R.id.child_room_add),
                findViewById(R.id.child_room_rv))
        roomGroupManager.listener = object : RoomGroupManager.Listener
        {
            override fun show()
            {
                drawerLayout?.openDrawer(Gravity.START)
            }

            override fun hide()
            {
                drawerLayout?.closeDrawer(Gravity.START)
            }

            // Switching rooms keeps this activity and its service. The new entry comes back
            // through roomStateListener.onEnter.
            override fun onRoomChanged(roomId: String)
            {
                viewModel.changeToRoom(roomId)
            }

            override fun onCreateChild()
            {
                createSubRoom()
            }

            override fun currentAlready()
            {
                showToast(this@LiveRoomActivity, "已经在当前房间")
            }

            // Reached only while the drawer is in the move-user mode set by onMoveToRoom.
            override fun onMoveToRoom(uid: Long, roomId: String)
            {
                viewModel.moveUserToOtherRoom(uid, roomId)
            }
        }
    }

    private fun initDispatchOrder()
    {
        dispatchOrderManager = DispatchOrderManager(this)
        screenViewList.add(dispatchOrderManager)
        // The dispatch panel opens only while the room is live. Otherwise a toast explains that
        // the room is not broadcasting.
        findViewById<TextView>(R.id.dispatch_info).setOnClickListener {
            if (viewModel.isLiving())
            {
                showDispatchOrder()
            }
            else
                showToast(this, "房间未开播~")
        }
    }

    private fun showDispatchOrder()
    {
        // The panel is shown first and the data refreshed afterwards. The dispatchOrder observer
        // then re-shows it with the new orders.
        dispatchOrderManager.show()
        viewModel.updateDispatchOrder()
    }

    // room_info_btn and dispatch_info share one slot, and exactly one of them is visible, chosen
    // by canDispatchOrder.
    open fun setDispatchVisibility()
    {
        val hasDispatchOrder = viewModel.canDispatchOrder()
        if (hasDispatchOrder)
        {
            displayView(findViewById<TextView>(R.id.room_info_btn), false)
            displayView(findViewById<TextView>(R.id.dispatch_info), true)
        }
        else
        {

            displayView(findViewById<TextView>(R.id.room_info_btn), true)
            displayView(findViewById<TextView>(R.id.dispatch_info), false)
        }
    }

    private fun initReportManager()
    {
        reportRoomManager = ReportRoomManager(this)
        reportRoomManager.listener = object : ReportRoomManager.AcionClickListener
        {
            override fun actionClicked(actionType: Int, actionName: String)
            {
                viewModel.reportRoom(actionType)
            }
        }
        screenViewList.add(reportRoomManager)
    }

    private fun initMicQueueManager()
    {
        micQueueManager = MicQueueManager(this, roomType)
        micQueueManager.listener = object : MicQueueManager.Listener
        {
            override fun onMoveToMic(uid: Long, type: Int)
            {
                viewModel.inviteToMic(uid, type)
            }

            override fun onCancelMicQueue(type: Int)
            {
                viewModel.cancelMicQueue(type)
            }

            override fun onClearMicQueue(type: Int)
            {
                viewModel.clearMicQueue(type)
            }

            override fun onItemClick(uid: Long)
            {
            }
        }
        screenViewList.add(micQueueManager)
    }

    // action runs only after RECORD_AUDIO is granted, and the view model is told about the grant
    // first. A denial shows a toast and drops the action.
    fun requestAudio(action: () -> Unit)
    {
        requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                fun(granted: Boolean)
                {
                    if (granted)
                    {
                        viewModel.updateRecordPermission(true)
                        action()
                    }
                    else
                    {
                        showToast(this, "录音权限被禁止")
                    }
                }
                                )
    }

    private fun initButtonListener()
    {
        findViewById<ImageView>(R.id.mic_btn).setNonQuickClickListener {
            requestAudio {
                viewModel.switchMic()
            }
        }
        // Stopping a broadcast needs no permission. Starting one first asks for the microphone.
        findViewById<TextView>(R.id.live_btn).setNonQuickClickListener {
            if (viewModel.isLiving())
                viewModel.clickLive()
            else
                requestAudio { viewModel.clickLive() }
        }

        // The fold button leaves the room running behind a floating window, the same as the final
        // step of onBackPressed.
        findViewById<ImageView>(R.id.fold).setNonQuickClickListener {
            fold()
        }
    }

    private fun initGiftListManager()
    {
        giftListManager = GiftListManager(this)
        findViewById<ImageView>(R.id.gift_btn).setNonQuickClickListener {
            giftListManager.show()
        }
        screenViewList.add(giftListManager)
    }

    // Puts the live button into its idle, non-activated state. Only users who can manage see it at
    // all.
    private fun resetBtn()
    {
        findViewById<TextView>(R.id.live_btn).also {
            it.text = "开播"
            it.isActivated = false
        }

        if (viewModel.canManage())
        {
            findViewById<TextView>(R.id.live_btn).let { showView(it) }
        }
        else
        {
            findViewById<TextView>(R.id.live_btn).let { hideView(it) }
        }
    }

    // Requires room info to be loaded already. The result comes back in onActivityResult with mode
    // MODE_EDIT.
    private fun editRoomInfo()
    {
        val roomInfo = viewModel.roomInfo.value!!
        val arg = RoomInfoEditArg.fromRoomInfo(roomInfo)
        arg.category = roomType
        arg.isOwner = viewModel.isOwner()
        EditRoomInfoActivity.startActivityForResult(this, arg)
    }

    private fun showRoomInfoCard()
    {
        // Requires roomInfo to be loaded already, or the !! throws.
        val info = viewModel.roomInfo.value!!
        roomInfoCardManager.showCard(info)
    }

    private fun createSubRoom()
    {
        // The new child room's name and icon are pre-filled from the signed-in user's profile, and
        // the description from a string resource.
        val myUserInfo = ServiceFactory.accountService.getMyUserInfo()
        val arg = RoomInfoEditArg(
                myUserInfo.u_base_info.head_img,
                "${myUserInfo.u_base_info.nick} 的子房间",
                resources.getString(R.string.live_room_default_desc))
        // Links the new room to the current room and to its root.
        arg.roomId = viewModel.roomId
        arg.rootId = viewModel.parentId
        // MODE_CREATE_CHILD means creating a child room, which is the mode onActivityResult
        // answers with a group refresh.
        arg.mode = RoomInfoEditArg.MODE_CREATE_CHILD
        arg.category = roomType
        EditRoomInfoActivity.startActivityForResult(this, arg)
    }

    private fun clickSelf()
    {
        UserHomeActivity.startActivity(this, null)
    }

    // Tapping your own avatar opens your profile. For anyone else, managers get an action menu and
    // everyone else gets the user card.
    override fun onAvatarClick(uid: Long)
    {
        if (uid == viewModel.myUid)
        {
            clickSelf()
            return
        }

        val avatarStatus = AvatarMenuManager.AvatarStatus()
        // The on-mic actions appear only when the target is on a mic and you are the compere.
        if (viewModel.isOnMic(uid))
        {
            if (viewModel.isCompere())
            {
                avatarStatus.setOnMic()
            }
        }
        // Manager-toggle actions are offered only to the room owner, and only for users that
        // canManage(uid) accepts.
        if (viewModel.isOwner())
        {
            if (viewModel.canManage(uid))
            {
                avatarStatus.setManager()
            }
        }

        if (viewModel.canManage())
        {
            avatarMenuManager.showMenu(uid, avatarStatus)
        }
        else
        {
            showUserCard(uid)
        }
    }

    // Called from other room views. Your own card redirects to your profile, as in onAvatarClick.
    override fun showUserCard(info: RoomUserInfo)
    {
        val uid = info.uid
        if (uid == viewModel.myUid)
        {
            clickSelf()
            return
        }

        userCardManager.showCard(info)
    }

    private fun showUserCard(uid: Long)
    {
        // A uid with no room user record, for instance someone who just left, produces a toast
        // instead of a card.
        viewModel.getRoomUserInfo(uid)?.let {
            userCardManager.showCard(it)
        } ?: run {
            showToast(this, "该用户状态异常")
        }
    }

    // Called for every non-null role change. It refreshes role-dependent managers and then
    // re-shows whichever panel is open so its actions match the new rights.
    private fun onRoleSet()
    {
        Log.d(TAG, "on my role changed ${viewModel.myRole.value}")
        val canManage = viewModel.canManage()
        roomInfoCardManager.update(canManage)
        menuManager.role = viewModel.myRoleValue

        // Only one branch runs. An open room card is redrawn. Otherwise an open avatar menu is
        // closed if manage rights were lost, or else an open more-menu is redrawn.
        if (roomInfoCardManager.getDisplaying())
        {
            showRoomInfoCard()
        }
        else if (avatarMenuManager.getDisplaying() && !canManage)
        {
            avatarMenuManager.hide()
        }
        else if (menuManager.getDisplaying())
        {
            menuManager.show()
        }

        setDispatchVisibility()

        // While live, the button is left to the livingState observer. Otherwise it is visible
        // exactly when the user can manage.
        if (!viewModel.isLiving())
        {
            displayView(findViewById<TextView>(R.id.live_btn), canManage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results from EditRoomInfoActivity that return RESULT_OK with an argument are used.
        // Any other mode value is ignored.
        if (requestCode == EditRoomInfoActivity.requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                data?.getParcelableExtra<RoomInfoEditArg>(EditRoomInfoActivity.EXTRA_EDIT_ROOM_INFO)?.also {

                    // 1: 修改房间信息, 2: 创建子房间, 3: 删除子房间
                    when (it.mode)
                    {
                        RoomInfoEditArg.MODE_EDIT ->
                        {
                            viewModel.updateRoomInfo(it)
                        }
                        RoomInfoEditArg.MODE_CREATE_CHILD ->
                        {
                            roomGroupManager.refresh()
                        }
                        RoomInfoEditArg.MODE_DEL_CHILD ->
                        {
                            viewModel.notifySubRoomDeleted()
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed()
    {
        // any stops at the first panel that is showing, so one back press closes one panel, in
        // screenViewList order: room info card, avatar menu, user card, more menu, dispatch,
        // report, mic queue, then gifts.
        if (screenViewList.any {
                if (it.getDisplaying())
                {
                    it.hide()
                    true
                }
                else
                    false
            })
            return

        // The emoji bar is checked only after all panels are closed. When none of these is open,
        // back falls through to fold, so back never exits the room.
        if (isViewVisible(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar)))
        {
            findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).hidePanel()
            hideView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
            return
        }

        fold()
    }

    override fun onDestroy()
    {
        // Unregistered first, so no service event reaches a half-destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()

        // Releases only this screen's managers. The room session itself belongs to the service and
        // outlives this activity when it was folded.
        micSiteManager.release()
        micQueueManager.release()
        AvatarClickListenerSingleton.unregister(this)
    }

    override fun onStop()
    {
        // The emoji panel and input bar are hidden whenever the activity leaves the foreground, so
        // they start hidden when it is shown again.
        findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).hidePanel()
        hideView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
        super.onStop()
    }
}
