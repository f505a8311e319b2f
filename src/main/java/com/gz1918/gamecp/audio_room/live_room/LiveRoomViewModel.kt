/*
 * Runs one audio live room on the client: it enters and leaves the room over HTTP, logs into the
 * Zego audio room SDK for streams and in-room messages, and mirrors room, user, role and mic-site
 * state into LiveRoomRepository and LiveData for the UI. Control arrives three ways: UI calls such
 * as clickLive or kickUser that send ApiRequest calls, server notices delivered through EventBus
 * to onLiveRoomNotifyMsg, and SDK callbacks for stream updates, room messages and custom commands.
 * The inner VolumeWorker polls the sound level of each active stream and posts a per-site event.
 * AudioFilePlayer queues voice files and plays only the boss's. MicQueueProxy runs one queue
 * button per queue type, and NetworkListener blocks the room while disconnected and refreshes it
 * on reconnect. enterRoom must succeed before the SDK is started, a leaveRoom issued before that
 * is deferred through needExit, and changeToRoom chains leave and then enter through nextRoomId.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.gz1918.gamecp.Msg
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.zego.AudioLivePublisherDelegate
import com.gz1918.gamecp.audio_room.zego.AudioRoomDelegate
import com.gz1918.gamecp.audio_room.zego.initLiveRoomSdk
import com.gz1918.gamecp.audio_room.zego.unInitAudioRoomSdk
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Counter
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.actionInDebugMode
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.common.hasPermission
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.throwIllegalExceptionInDebug
import com.gz1918.gamecp.common.event.NetworkDisconnectEvent
import com.gz1918.gamecp.common.event.NetworkReconnectEvent
import com.gz1918.gamecp.common.event.WebsockDisconnectEvent
import com.gz1918.gamecp.common.event.WebsockReconnectEvent
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.order.DispatchOrder
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.app_config.GiftItem
import com.gz1918.gamecp.service.file.downloadFile
import com.gz1918.gamecp.service.user.UserBaseInfo
import com.zego.zegoaudioroom.ZegoAudioRoom
import com.zego.zegoaudioroom.ZegoAudioStream
import com.zego.zegoaudioroom.ZegoAudioStreamType
import com.zego.zegoaudioroom.ZegoLoginAudioRoomCallback
import com.zego.zegoaudioroom.callback.ZegoCustomCommandDelegate
import com.zego.zegoaudioroom.callback.ZegoRoomMessageDelegate
import com.zego.zegoavkit2.IZegoMediaPlayerCallback
import com.zego.zegoavkit2.ZegoMediaPlayer
import com.zego.zegoliveroom.entity.ZegoRoomMessage
import com.zego.zegoliveroom.entity.ZegoUser
import java.io.File
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.sqrt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class LiveRoomViewModel(val context: Context) {
    /**
     * Tracks whether the SDK is publishing our own audio stream. The setter writes through to
     * enableMic only when the value really changes, so enableMic observers get one update per
     * transition.
     */
    internal var sdkPublishing: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                enableMic.value = value
            }
        }
    /**
     * SDK room handle, set by initAudioRoomSdk and null before the first SDK start. Every call
     * through it is null-safe, so sending chat or commands before then does nothing.
     */
    private var audioRoom: ZegoAudioRoom? = null

    /**
     * Becomes true only when the SDK login callback reports error code 0.
     */
    internal var sdkConnected = false

    /**
     * Optional UI callbacks. Each is invoked with ?. so a null listener just drops the
     * notification.
     */
    var roomStateListener: RoomStateListener? = null
    var roomUserListener: RoomUserListener? = null
    var managerListener: RoomManagerChangedListener? = null
    /**
     * Stream id under which AudioFilePlayer's playback is registered in VolumeWorker. VolumeWorker
     * always maps this id to bossMicSite instead of looking up a uid's site.
     */
    internal val audioFileStreamId = "audio_file_stream"
    /**
     * Mic site index of the boss seat. Site 0 holds the compere and sites 1..MIC_SIZE are user
     * seats, so the boss seat is the first user seat.
     */
    private val bossMicSite = 1
    internal val volumeWorker = VolumeWorker()
    private val audioFilePlayer = AudioFilePlayer()
    private val networkListener = NetworkListener()
    /**
     * Holds status, room info, users, managers, mic sites and queued chat messages. This class
     * mutates it and exposes parts of it below as LiveData.
     */
    internal val repository = LiveRoomRepository()
    val status: LiveData<LiveRoomRepository.LiveStatus> = this.repository.status
    /**
     * Single-slot toast channel. clearRoomToastEvent sets it back to null once the UI has shown
     * the event.
     */
    val roomToast = MutableLiveData<RoomToastEvent>()
    val roomInfo: LiveData<RoomInfo> = this.repository.roomInfo
    /**
     * The open dispatch order, shown only to managers while the room is live. It is cleared by a
     * status-1 SendOrderMsg or after the done request in stopLive succeeds.
     */
    val dispatchOrder = MutableLiveData<DispatchOrder>()

    /**
     * Room currently entered or being entered. changeToRoom does not change it directly:
     * leaveRoom's exit callback swaps it to nextRoomId.
     */
    var roomId: String = ""
    /**
     * Root room id taken from the enter response. isRoot compares it with roomId, and manager
     * changes are sent to and accepted for this id.
     */
    var parentId: String = ""
    /**
     * True from a successful enter response until the exit response arrives. leaveRoom uses it to
     * decide between leaving now and deferring through needExit.
     */
    var inRoom = false
    /**
     * Cached RECORD_AUDIO permission. Null means not yet checked, so enableStream queries it on
     * its first publish; once cached, only updateRecordPermission changes it.
     */
    private var canRecord: Boolean? = null
    /**
     * Set when leaveRoom is called before the enter response arrives. The enter callback then
     * leaves immediately instead of applying the room and starting the SDK.
     */
    private var needExit = false
    /**
     * Target of a pending room switch. leaveRoom's exit callback re-enters with it, and enterRoom
     * resets local state while it is set.
     */
    private var nextRoomId: String? = null

    /**
     * Subclasses override this. MicQueueProxy.desc passes it to MicQueue.getTypeDesc to pick
     * button wording.
     */
    open val roomType = RoomType.AUDIO_LIVE

    /**
     * Uid on mic site 0 while the room is live, otherwise null. isCompere compares it with myUid,
     * and kick, move and ban refuse to target this uid.
     */
    val compere = MutableLiveData<Long?>()
    private val myInfo = ServiceFactory.accountService.getMyUserInfo()
    val myUid = myInfo.u_base_info.uid

    val enableMic = MutableLiveData<Boolean>()
    /**
     * Owner uid from the enter response. updateRoomUsers gives this uid LIVE_ROOM_ROLE_OW, and
     * canManage(uid) accepts it.
     */
    var owner: Long? = null
    /**是否被禁言*/
    internal var isBan = false
    /**阻挡用户操作房间，用于网络出错和刷新*/
    val blockState = MutableLiveData<String>()

    /**
     * Whether the current account is a provider. It becomes the provider queue's visible flag, so
     * for other accounts reset puts that button in HIDE.
     */
    private val isProvider = ServiceFactory.accountService.let { it ->
        it.getMyUserInfo().u_base_info.isPeipei()
    }
    val bossMicQueueProxy = MicQueueProxy(
        LiveRoomApi::apiReqBossMic,
        LiveRoomApi::apiCancelBossMic,
        LiveRoomApi::apiMoveToBossSite,
        LiveRoomApi::apiClearBossMic,
        LiveRoomApi::apiBossMicQueue,
        MicQueue.BossType, true
    )
    /**
     * Provider queue proxy. It is visible only to provider accounts, through isProvider.
     */
    val providerQueueProxy = MicQueueProxy(
        LiveRoomApi::apiReqProviderMic,
        LiveRoomApi::apiCancelProviderMic,
        LiveRoomApi::apiMoveToProviderSite,
        LiveRoomApi::apiClearProviderMic,
        LiveRoomApi::apiProviderMicQueue,
        MicQueue.ProviderType,
        isProvider
    )
    /**
     * Lookup used by cancelMicQueue and clearMicQueue. An unknown type finds no proxy and the call
     * does nothing.
     */
    private val micQueueProxyMap = mapOf(
        MicQueue.BossType to bossMicQueueProxy,
        MicQueue.ProviderType to providerQueueProxy
    )
    /**
     * Recomputed whenever either proxy's button status changes. It is true when at least one
     * button is COMPERE or ON_MIC.
     */
    val micVisibility: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        this.addSource(bossMicQueueProxy.status) {
            this.value = updateMicVisibility()
        }
        this.addSource(providerQueueProxy.status) {
            this.value = updateMicVisibility()
        }
    }

    /**
     * Written only through setMyRole. myRoleValue force-unwraps it, so canManage and
     * canManagerTarget throw if no enter response has set a role yet.
     */
    private val myRoleData = MutableLiveData<Int>()
    val myRole: LiveData<Int> = this.myRoleData
    val myRoleValue: Int
        get() = this.myRole.value!!

    /**
     * Overrides the cached record permission that enableStream would otherwise query once.
     */
    fun updateRecordPermission(value: Boolean) {
        this.canRecord = value
    }

    internal fun updateMicVisibility(): Boolean {
        return (this.bossMicQueueProxy.micVisibility() ||
                this.providerQueueProxy.micVisibility())
        }

    /**
     * True in the root room, because onEnterRoomSuccess sets parentId to roomId when the response
     * has no usable root id.
     */
    fun isRoot() = this.roomId == this.parentId

    /**
     * The explicit null check matters because myUid is a non-null Long and compere may be empty.
     */
    fun isCompere() = this.compere.value != null && this.compere.value == this.myUid

    /**
     * Skips the write when the role is unchanged, so myRole observers are not notified twice for
     * the same value.
     */
    private fun setMyRole(value: Int) {
        if (this.myRole.value == null || this.myRole.value != value) {
            this.myRoleData.value = value
        }
    }

    fun isOwner() = this.myRole.value == LIVE_ROOM_ROLE_OW

    private val living = MutableLiveData<Boolean>()
    val livingState: LiveData<Boolean> = this.living
    /**
     * Same deduplication as setMyRole, so livingState fires only on real transitions.
     */
    private fun setLivingState(value: Boolean) {
        if (this.living.value != value) {
            this.living.value = value
        }
    }
    /**
     * A living value that has never been set counts as not living.
     */
    fun isLiving() = this.living.value ?: false

    /**
     * Starts enableMic at false to match sdkPublishing's initial false, because its setter only
     * writes on change.
     */
    init {
        this.enableMic.value = false
    }

    /**
     * Clears per-room state before entering a different room: repository data, tracked streams and
     * volume polling, the publishing flag, the living flag and both queue buttons. It then posts
     * LiveRoomResetEvent on EventBus for other listeners.
     */
    private fun reset() {
        this.repository.reset()
        this.volumeWorker.clearStreams()
        this.sdkPublishing = false
        this.setLivingState(false)
        this.resetMicBtnStatus()
        this.postEvent(LiveRoomResetEvent())
    }

    /**
     * Entry is allowed only with no status yet, READY or LEFT. A second enterRoom while ENTERING,
     * ENTER, LEAVING or ERROR is ignored.
     */
    private fun canEnter(): Boolean {
        val arr = arrayOf(
            null,
            LiveRoomRepository.LiveStatus.READY,
            LiveRoomRepository.LiveStatus.LEFT
        )
        return this.status.value in arr
    }

    /**
     * Sends the enter request and marks the status ENTERING. The response either reports failure,
     * honours a leave requested in the meantime, or applies the room and then starts the SDK
     * login.
     */
    fun enterRoom() {
        val m = this
        if (!this.canEnter()) {
            return
        }
        assert(this.roomId.isNotEmpty())

        // Only a room switch clears old state here. The first entry starts from fresh state.
        if (this.nextRoomId != null) {
            this.reset()
        }
        ApiRequest().path(LiveRoomApi.apiEnterRoom(this.roomId))
            .post(ApiRequest.Parameters(
                clazz = EnterRoomResponse::class.java,
                onFailed = {
                    m.onEnterRoomFail()
                },
                desc = "进入语音房间"
            ), {
                // A non-zero subCode is a refusal from the server even though the HTTP call
                // succeeded. Its message is shown and it is handled like a failed request.
                if (it.subCode != 0) {
                    this.invokeToast(it.subMsg)
                    m.onEnterRoomFail()
                    return@post
                }
                Log.d(TAG, "enter resp $it")
                // inRoom must be set before the needExit check, because leaveRoom only does real
                // work once inRoom is true.
                this.inRoom = true
                this.nextRoomId = null
                if (this.needExit) {
                    this.leaveRoom()
                } else {
                    this.onEnterRoomSuccess(it)

                    // The SDK login starts only after the room state is applied, so SDK callbacks
                    // find owner, roles and mic sites already in the repository.
                    this.initAudioRoomSdk()
                }
            })

        // ENTERING also makes canEnter reject repeated calls until the response switches the
        // status to ENTER or ERROR.
        this.repository.setStatus(LiveRoomRepository.LiveStatus.ENTERING)
    }

    /**
     * 刷新期间禁止用户操作房间
     */
    private fun blockRoomWhileRefresh(block: ((() -> Unit) -> Unit)) {
        // A non-null blockState blocks the room UI. block receives a release function that clears
        // it, so asynchronous work can keep the room blocked until it calls release.
        this.blockState.value = "更新房间状态"
        block({
            this.blockState.value = null
        })
    }
    /**
     * 更新房间状态
     * 网络恢复连接时候调用
     */
    private fun refreshRoomInfo() {
        // Runs when network and websocket are both connected again. It keeps the in-room state but
        // drops the rest, reloads managers and users, and lets subclasses refresh more. The first
        // block is released as soon as those requests are sent, and refreshMicBtnStatus then
        // blocks again until both queue buttons are re-synced.
        this.repository.resetButKeepInRoom()
        this.blockRoomWhileRefresh({ releaseBlock ->
            this.initRoomManagers()
            this.initRoomUsers()
            this.moreRefreshInfo()
            releaseBlock()
            this.refreshMicBtnStatus()
        })
    }

    /**切换到其他房间*/
    fun changeToRoom(roomId: String) {
        // A switch is done as leave and then enter: leaveRoom's exit callback picks up nextRoomId.
        // A request for the current room is ignored.
        if (roomId != this.roomId) {
            this.nextRoomId = roomId
            this.leaveRoom()
        }
    }

    fun changeToRoot() {
        // Goes back to the root room. In the root itself parentId equals roomId, so nothing
        // happens.
        this.changeToRoom(this.parentId)
    }

    /**
     * Starts the SDK and installs delegates for stream changes, room messages, custom commands and
     * publish state. It then logs into roomId, stores the handle and initializes the audio file
     * player. successCallback runs only when login completes with error code 0.
     */
    internal fun initAudioRoomSdk(successCallback: (() -> Unit)? = null) {
        val m = this
        val room = initLiveRoomSdk(this.context.applicationContext)

        room.setAudioRoomDelegate(object : AudioRoomDelegate() {
            override fun onStreamUpdate(type: ZegoAudioStreamType, stream: ZegoAudioStream) {
                // The SDK calls these from Java, so the null guards protect against platform nulls
                // despite the non-null Kotlin parameter types.
                stream ?: return
                if (type == ZegoAudioStreamType.ZEGO_AUDIO_STREAM_ADD) {
                    // A stream's user id must be a numeric string; toLong throws
                    // NumberFormatException otherwise. Any update type other than ADD is treated
                    // as a removal.
                    m.volumeWorker.addStream(stream.streamId, stream.userId.toLong())
                } else {
                    m.volumeWorker.removeStream(stream.streamId)
                }
            }

            override fun onRecvRoomMessage(roomId: String, messageList: Array<out ZegoRoomMessage>) {
                messageList ?: return
                for (message in messageList) {
                    val fromUid = message.fromUserID.toLong()
                    // 分类2为系统命令消息，其余为聊天消息
                    if (message.messageCategory == 2) {
                        m.onRecvSdkSysRoomMessage(fromUid, message.content)
                    } else {
                        val chat = ChatMessage()
                        chat.from = fromUid
                        chat.content = message.content
                        // The role comes from the local user list, so a sender that is not yet
                        // known shows role 0.
                        chat.role = m.getRoomUserInfo(fromUid)?.role ?: 0
                        chat.nick = message.fromUserName
                        m.addRoomMsg(chat)
                    }
                }
            }

            override fun onRecvCustomCommand(userId: String, userName: String, content: String, roomId: String) {
                content ?: return
                m.onRecvSdkCommandMessage(content)
            }
        })
        room.setAudioPublisherDelegate(object: AudioLivePublisherDelegate() {
            override fun onPublishStateUpdate(
                stateCode: Int,
                streamId: String?,
                info: HashMap<String, Any>?
            ) {
                super.onPublishStateUpdate(stateCode, streamId, info)

                // State 0 with a stream id counts as success. The flag change flips enableMic, and
                // our stream joins volume polling. Any other state, including 0 without a stream
                // id, shows PUBLISH_ERROR.
                if (stateCode == 0 && streamId != null) {
                    Log.d(TAG, "${m.myUid} publish $streamId")
                    m.sdkPublishing = true
                    m.volumeWorker.addMyStream(streamId)
                } else {
                    Log.d(TAG, "publish stream error $info")
                    m.invokeRoomToastEvent(LiveRoomViewModel.RoomToastEvent.PUBLISH_ERROR)
                }
            }
        })

        Log.d(TAG, "start login sdk room")
        // A false return from loginRoom is handled like a non-zero error code in the callback: the
        // status becomes ERROR.
        if (!room.loginRoom(this.roomId, object : ZegoLoginAudioRoomCallback {
            override fun onLoginCompletion(errorCode: Int) {
                Log.d(TAG, "login sdk room code: $errorCode")

                if (errorCode != 0) {
                    m.onSdkLoginRoomError()
                } else {
                    m.sdkConnected = true
                    m.onSdkLoginRoomSuccess()
                    successCallback?.invoke()
                }
            }
        })) {
            this.onSdkLoginRoomError()
        }
        // The handle is stored even when login failed, so releaseRes can still log out and
        // uninitialize it.
        this.audioRoom = room

        // The media player is set up for each SDK session and released in releaseRes while a
        // handle exists.
        this.audioFilePlayer.initialize()
    }

    internal fun onRecvSdkSysRoomMessage(fromUid: Long, content: String) {
        // Parses the JSON body of a category-2 room message. Malformed JSON makes Gson throw
        // inside the SDK callback.
        val msg = Gson().fromJson(content, RoomCommandMsg::class.java)
        Log.v(TAG, "receive cmd msg $msg")
        this.processSdkSysRoomMessage(fromUid, msg)
    }
    /**
     * Handles broadcast commands from other members, with fromUid as the sender. A SET_AS_MANAGER
     * or REMOVE_FROM_MANAGER broadcast updates the sender's own manager flag. Unknown types return
     * false so subclass overrides can call this first and handle their own types.
     */
    open fun processSdkSysRoomMessage(fromUid: Long, msg: RoomCommandMsg): Boolean {
        val m = this
        when (msg.type) {
            SET_AS_MANAGER -> {
                m.addManager(fromUid)
            }
            REMOVE_FROM_MANAGER -> {
                m.removeManager(fromUid)
            }
            SUB_ROOM_DEL -> {
                m.invokeRoomToastEvent(LiveRoomViewModel.RoomToastEvent.CHILD_DEL)
            }
            DEBUG_STOP_SERVICE -> {
                actionInDebugMode { Log.d(TAG, "debug stop service") }
            }
            VOLUME_WAVE -> {
                Log.v(TAG, "volume ${msg.extend}")
            }
            AUDIO_FILE -> {
                Log.i(TAG, "audio file ${msg.extend}")
                // extend is JSON holding the file URL. The player queues it, but plays it only if
                // fromUid is on the boss site when its turn comes.
                val extend = msg.extend
                if (extend != null) {
                    val f = Gson().fromJson(extend, RoomAudioFileMsgExtend::class.java)
                    m.audioFilePlayer.onNewFile(fromUid, f)
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    internal fun onRecvSdkCommandMessage(content: String) {
        // Handles custom commands sent to this user only. Only MOVE_TO_OTHER_ROOM is acted on, and
        // its extend must hold the target room id, or the !! throws.
        val msg = Gson().fromJson(content, RoomCommandMsg::class.java)
        Log.v(TAG, "receive  custom cmd msg $msg")
        when (msg.type) {
            MOVE_TO_OTHER_ROOM -> {
                Log.i(TAG, "move to room ${msg.extend}")
                this.invokeRoomToastEvent(RoomToastEvent.MOVE_TO_OTHER_ROOM)
                this.changeToRoom(msg.extend!!)
            }
        }
    }

    /**
     * Hook for subclasses, called during refreshRoomInfo after the manager and user requests have
     * been sent.
     */
    open fun moreRefreshInfo() {
    }

    /**
     * Applies the enter response in order: room info and role, then status ENTER and EventBus
     * registration, then the notice and description lines and my own entry. Last come the
     * asynchronous manager and user lists, mic sites, dispatch order and queue buttons. The
     * EventBus registration is what lets server notices reach onLiveRoomNotifyMsg; releaseRes
     * undoes it.
     */
    protected open fun onEnterRoomSuccess(resp: EnterRoomResponse) {
        // Only the first room in the response is used. An empty or null list throws.
        val room = resp.rooms!![0]
        assert(this.roomId == room.roomId)
        this.owner = room.owner
        // The compere comes from the top level of the response and is copied into the room info
        // that the UI observes.
        room.compere = resp.compere
        // A root id that is missing, empty or "0" means this room is its own root. parentId then
        // equals roomId and isRoot is true.
        if (room.rootId.isNullOrEmpty() || room.rootId == "0") {
            room.rootId = room.roomId
        }
        this.isBan = resp.ban
        this.parentId = room.rootId!!
        this.repository.setRoomInfo(room)
        this.setMyRole(resp.role)
        this.repository.setStatus(LiveRoomRepository.LiveStatus.ENTER)
        this.roomStateListener?.onEnter()
        EventBus.getDefault().register(this)
        this.networkListener.register()

        val noticeMsg = RoomMessage(MessageType.NOTICE)
        val content = this.context.resources.getString(R.string.live_room_notice)
        noticeMsg.content = content
        this.addRoomMsg(noticeMsg)

        val descMsg = RoomMessage(MessageType.ROOM_DESC)
        // The description line begins with "房间公告:  ", which is the four title characters, a colon
        // and two spaces.
        var str = "房间公告:  " + if (room.desc.length > Int.MAX_VALUE) {
            room.desc.substring(0 until Int.MAX_VALUE) + "...\n[完整内容请查看房间公告]"
        } else {
            room.desc
        }
        val descContent = SpannableString(str)
        val dr = ContextCompat.getDrawable(this.context, R.drawable.ico_room_desc)
        if (dr != null) {
            dr.setBounds(0, 0, 58.getDp(), 18.getDp())
            val imageSpan = ImageSpan(dr)
            // The span covers characters 0 until 6 (the title, the colon and one space). The
            // drawable replaces that text, and one space stays before the description.
            descContent.setSpan(imageSpan, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        descMsg.content = descContent
        this.addRoomMsg(descMsg)

        // Adds me to the user list with the role the server assigned and posts my own welcome
        // line.
        this.onUserEnter(this.myUid, resp.role)

        this.initRoomManagers()
        this.initRoomUsers()
        this.initMicSites(resp.micSites)
        this.updateDispatchOrder()
        this.resetMicBtnStatus()
    }

    /**
     * Fetches the manager list. There is no failure handler, so on error the local manager set
     * stays as it was.
     */
    private fun initRoomManagers() {
        val m = this
        ApiRequest().path(LiveRoomApi.apiManagerList(this.roomId))
            .get(ApiRequest.Parameters(
                clazz = ManagerListResponse::class.java, desc = "获取管理员列表"
            ), {
                m.updateManagers(it.managers)
            })
    }

    /**
     * Fetches up to 10000 users in one page from offset 0. A failure marks the room ERROR instead
     * of leaving a partial list.
     */
    private fun initRoomUsers() {
        val m = this
        ApiRequest().path(LiveRoomApi.apiUserList(this.roomId))
            .addParam("offset", 0)
            .addParam("count", 10000)
            .get(ApiRequest.Parameters(
                clazz = RoomUserListResponse::class.java, desc = "获取房间用户",
                onFailed = {
                    m.repository.setStatus(LiveRoomRepository.LiveStatus.ERROR)
                }
            ), {
                m.updateRoomUsers(it.audience)
            })
    }

    /**
     * Gives each user a local role. The owner gets LIVE_ROOM_ROLE_OW even if also a manager, other
     * known managers get LIVE_ROOM_ROLE_MANAGER, and everyone else is normal. The result depends
     * on which managers are already in the repository, and the manager and user lists are
     * requested in parallel. A null list still pushes the full user list to the listener.
     */
    internal fun updateRoomUsers(audience: List<RoomUserInfo>?) {
        if (audience != null) {
            for (u in audience) {
                val role = if (u.uid != this.owner && this.repository.isManager(u.uid)) {
                    LIVE_ROOM_ROLE_MANAGER
                } else if (u.uid == this.owner) {
                    LIVE_ROOM_ROLE_OW
                } else {
                    LIVE_ROOM_ROLE_NORMAL
                }
                this.repository.addUser(RoomUserInfo(u.uid, role))
            }
        }
        this.roomUserListener?.resetUserList(this.repository.userList)
    }

    internal fun updateManagers(managers: List<RoomUserInfo>?) {
        managers?.let {
            for (u in it) {
                this.repository.addManager(u.uid)
            }
        }
        if (this.repository.isManager(this.myUid)) {
            this.setMyRole(1)
        }
        this.roomUserListener?.resetUserList(this.repository.userList)
    }

    /**
     * Site 0 holds the compere, and a missing or zero uid there means the room is not live. Sites
     * 1..MIC_SIZE each get either an add or an explicit empty event, so the UI hears about every
     * seat. Example: {0: 5, 2: 9} sets compere 5 and puts uid 9 on site 2. All other sites are
     * emptied, and living starts with uid 5 on site 0.
     */
    internal fun initMicSites(micSites: Map<Int, Long>?) {
        Log.d(TAG, "init mic sites")
        this.compere.value = if (micSites != null) {
            if (micSites[0] == null || micSites[0] == 0.toLong()) {
                null
            } else {
                micSites[0]
            }
        } else {
            null
        }

        for (site in 1..MicSiteListAdapter.MIC_SIZE) {
            val uid = micSites?.get(site)
            // Non-positive uids count as an empty seat.
            if (uid == null || uid <= 0L) {
                this.onUserMicSiteChanged(site, null)
            } else {
                this.addMicSite(site, uid)
            }
        }
        // In the live case, onLiveStart fills site 0. Otherwise site 0 is announced empty and
        // living is cleared.
        if (this.compere.value != null) {
            this.onLiveStart()
        } else {
            this.onUserMicSiteChanged(0, null)
            this.setLivingState(false)
        }
    }

    fun clearMicSites() {
        // Sends the request without handling the response. Seats change locally only through the
        // server notices that follow.
        ApiRequest().path(LiveRoomApi.apiClearMicSites(this.roomId))
            .post()
    }

    fun test() {
        throwIllegalExceptionInDebug("test", TAG)
    }

    /**
     * Leaves status ERROR, which canEnter does not accept, so enterRoom cannot retry from this
     * state.
     */
    private fun onEnterRoomFail() {
        Log.e(TAG, "enter room fail")
        this.repository.setStatus(LiveRoomRepository.LiveStatus.ERROR)
    }

    private fun prepareForLeave() {
        this.volumeWorker.onLeaveRoom()
        if (this.onMic) {
            this.releaseMic();
        }
        if (this.isCompere() && this.isLiving()) {
            this.stopLive()
        }
        this.releaseRes()
    }

    /**
     * Before the enter response arrives, this only records needExit so the enter callback leaves
     * right away. While LEAVING or KICKED, repeated calls do nothing. The exit callback clears
     * inRoom and needExit, marks LEFT, and re-enters when a room switch is pending.
     */
    open fun leaveRoom() {
        val m = this
        if (!this.inRoom) {
            this.needExit = true
            return
        }
        if (this.status.value == LiveRoomRepository.LiveStatus.LEAVING ||
            this.status.value == LiveRoomRepository.LiveStatus.KICKED) {
            return
        }
        this.prepareForLeave()
        ApiRequest().path(LiveRoomApi.apiExitRoom(this.roomId))
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java,
                desc = "离开语音房间"
            ), {
                m.inRoom = false
                m.needExit = false
                m.repository.setStatus(LiveRoomRepository.LiveStatus.LEFT)

                // roomId changes only after the exit succeeds, so the exit request and the cleanup
                // targeted the old room.
                val next = m.nextRoomId
                if (next != null) {
                    m.roomId = next
                    m.enterRoom()
                }
            })
        // Set after the exit request is sent. It blocks repeated leaves and, through
        // needProcessNotifyMsg, drops further server notices.
        this.repository.setStatus(LiveRoomRepository.LiveStatus.LEAVING)
    }

    /**退出房间、被踢时的资源释放*/
    open fun releaseRes() {
        Log.d(TAG, "release common resource")

        this.audioRoom?.logoutRoom()
        if (this.audioRoom != null) {
            this.audioFilePlayer.release()
        }
        unInitAudioRoomSdk(this.audioRoom)

        EventBus.getDefault().unregister(this)
        this.networkListener.unregister()
    }

    private fun onSdkLoginRoomSuccess() {
    }
    /**
     * An SDK login failure marks the whole room ERROR even though the HTTP entry succeeded.
     */
    private fun onSdkLoginRoomError() {
        Log.d(TAG, "on sdk login room{${this.roomId}} failed")
        this.repository.setStatus(LiveRoomRepository.LiveStatus.ERROR)
    }

    fun kickUser(uid: Long) {
        // The compere cannot be kicked. Otherwise the kick needs manage rights and a role above
        // the target's, but not the target's presence. The local user list is not touched here;
        // onUserKicked updates it when a GET_OUT_ROOM_NOTICE_MSG arrives.
        if (this.compere.value == null || this.compere.value != uid) {
            this.manageOperation(uid, ManageCheck(
                inRoom = false,
                supperAuthority = true,
                living = false
            ), {
                ApiRequest().path(LiveRoomApi.apiKickUser(this.roomId))
                    .addParam("uid", uid)
                    .post(ApiRequest.Parameters(
                        clazz = BaseApiResponse::class.java, desc = "踢出房间"
                    ), {})
            })
        } else {
            this.invokeToast("不能把主持人踢出房间")
        }
    }

    fun moveUserToOtherRoom(uid: Long, targetRoomId: String) {
        // No server call is made. A MOVE_TO_OTHER_ROOM custom command goes straight to the
        // target's SDK session, whose onRecvSdkCommandMessage then switches room. The target must
        // be present, but may hold any role.
        if (this.compere.value == null || this.compere.value != uid) {
            this.manageOperation(uid, ManageCheck(
                inRoom = true,
                supperAuthority = false,
                living = false
            ), {
                this.sendCommandMsg(uid, RoomCommandMsg(MOVE_TO_OTHER_ROOM, targetRoomId))
            })
        } else {
            this.invokeToast("不能把主持人移到其他房间")
        }
    }
    /**
     * For myself, this tears down like a leave but sets KICKED instead of calling exit, and KICKED
     * also makes later leaveRoom calls do nothing. For anyone else, it posts a chat line, frees
     * their seat and removes them from the list.
     */
    private fun onUserKicked(uid: Long) {
        val m = this
        if (uid == this.myUid) {
            this.prepareForLeave()
            this.repository.setStatus(LiveRoomRepository.LiveStatus.KICKED)
        } else {
            operationAfterQueryUserInfo(uid, {
                val msg = SystemMessage()
                msg.from = it.u_base_info.uid

                msg.content = RoomMessage.colorContent(
                    "${it.u_base_info.nick} 已被踢出房间",
                    it.u_base_info.nick,
                    R.color.color_room_msg_nick
                )
                m.addRoomMsg(msg)
            })
            this.removeMicSite(uid)
            this.onUserLeave(uid)
        }
    }

    //管理权限Start
    /**检测是否有管理权限*/
    fun canManage() = this.myRoleValue > 0
    /**
     * && binds tighter than ||, so this means "is the owner" or "is a manager in the repository".
     */
    fun canManage(uid: Long) = this.owner != null && this.owner == uid ||
            this.repository.isManager(uid)
    /**是否能派发订单*/
    fun canDispatchOrder(): Boolean {
        // Needs a known role with manage rights, loaded room info, and a non-zero canSendOrder on
        // that info.
        if (this.myRole.value == null) {
            return false
        } else if (!this.canManage()) {
            return false
        } else if (this.roomInfo.value == null) {
            return false
        } else if (this.roomInfo.value!!.canSendOrder == 0) {
            return false
        }
        return true
    }
    private fun canManagerTarget(target: Long): Boolean {
        // True only when my role value is strictly higher than the target's. For example, my role
        // 2 against a target with role 1 passes, while equal roles fail. A target missing from the
        // list shows INVALID_STATUS and fails.
        return this.repository.getRoomUserInfo(target)?.let {
            this.myRoleValue > it.role
        } ?: let {
            this.invokeInvalidStatusEvent()
            false
        }
    }

    fun clickLive() {
        if (this.isLiving()) {
            this.stopLive()
        } else {
            this.startLive()
        }
    }

    private fun startLive() {
        // Refused while either button is in a state other than READY or HIDE, for example queued
        // or on mic.
        if (!this.bossMicQueueProxy.isReady() || !this.providerQueueProxy.isReady()) {
            this.invokeToast("你在其他麦序，不能开播哦")
            return
        }
        val m = this
        Log.d(TAG, "start live")
        ApiRequest().path(LiveRoomApi.apiStartLive(this.roomId))
            .addParam("room_id", this.roomId)
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java,
                desc = "开始直播"
            ), {
                m.compere.value = m.myUid
                m.onLiveStart()
                m.enableStream(true)
                m.bossMicQueueProxy.setStatus(MicQueueButtonStatus.COMPERE)
                m.providerQueueProxy.setStatus(MicQueueButtonStatus.COMPERE)
                m.refreshMicBtnStatus()
            })
    }

    /**
     * Sends the stop request without waiting, and does not change the living state itself;
     * onLiveStop does that when the close notice arrives. An open dispatch order is marked done
     * and cleared on success. Failures of that request are ignored.
     */
    private fun stopLive() {
        val m = this
        if (!this.isLiving()) {
            return
        }
        Log.d(TAG, "stop live")
        ApiRequest().path(LiveRoomApi.apiStopLive(this.roomId))
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java,
                desc = "结束直播"
            ), {})
        if (this.dispatchOrder.value != null) {
            ApiRequest().path("/api2/media/send_order/done")
                .addParam("send_order_id", this.dispatchOrder.value!!.send_order_id)
                .addParam("room_id", m.roomId)
                .post(ApiRequest.Parameters(
                    clazz = BaseApiResponse::class.java, desc = "完成派单",
                    onFailed = {}
                ), {
                    m.dispatchOrder.value = null
                })
        }
    }
    /**
     * Requires compere to be set. It marks the room live and seats the compere on site 0.
     */
    private fun onLiveStart() {
        assert(this.compere.value != null && this.compere.value != 0.toLong())
        this.setLivingState(true)
        this.addCompereMicSite()
    }
    /**
     * isCompere lets a caller that already knows it hosted say so, but whenever a compere is set,
     * the check against that uid replaces the argument. The compere's site 0 is freed and
     * non-hosts get the closing line. A host also stops publishing and resets both buttons.
     */
    private fun onLiveStop(isCompere: Boolean = false) {
        var selfCompere = isCompere
        this.setLivingState(false)

        if (this.compere.value != null) {
            this.removeMicSite(this.compere.value!!)
            selfCompere = this.isCompere()
        }
        if (!selfCompere) {
            val msg = LiveMessage()
            msg.content = "房间已打烊，不如先收藏"
            this.addRoomMsg(msg)
        }
        this.compere.value = null
        if (selfCompere) {
            this.enableStream(false)
            this.resetMicBtnStatus()
        }
    }

    /**开关音频流*/
    open fun enableStream(value: Boolean): Boolean {
        // false stops publishing and returns whether the SDK stopped. true checks RECORD_AUDIO
        // once and then asks the SDK to start. Its result only reports that the request was
        // accepted, since sdkPublishing turns true later in onPublishStateUpdate. Returns false
        // without permission or without an SDK handle.
        if (!value) {
            return this.stopSdkPublishing()
        }
        if (this.canRecord == null) {
            this.updateRecordPermission(hasPermission(this.context, Manifest.permission.RECORD_AUDIO))
        }
        return if (this.canRecord == true) {
            this.audioRoom?.startPublish() ?: let {
                false
            }
        } else {
            false
        }
    }

    fun kickMic(uid: Long) {
        // Only the compere may kick someone off a seat. The seat is looked up first because the
        // API needs both uid and site. A user who has already left is still kicked, after a
        // USER_EXITED toast.
        if (!this.isCompere()) {
            this.invokeToast("没有权限")
            return
        }
        val m = this
        val site = this.repository.getMicSite(uid)
        if (site != null) {
            if (!this.repository.inRoom(uid)) {
                this.invokeRoomToastEvent(RoomToastEvent.USER_EXITED)
            }
            this.manageOperation(uid, ManageCheck(
                inRoom = false,
                supperAuthority = false,
                living = false
            ), {
                ApiRequest().path(LiveRoomApi.apiKickMic(m.roomId))
                    .addParam("uid", uid)
                    .addParam("site", site)
                    .post()
            })
            return
        } else {
            this.invokeInvalidStatusEvent()
        }
    }

    fun inviteToMic(uid: Long) {
        // Refuses when the repository reports every seat taken. Otherwise the target must be
        // present and the room must be live.
        if (this.repository.fullMic()) {
            this.invokeRoomToastEvent(RoomToastEvent.MIC_FULL)
            return
        }
        val m = this
        this.manageOperation(uid, ManageCheck(
            inRoom = true,
            supperAuthority = false,
            living = true
        ), {
            ApiRequest().path(LiveRoomApi.apiInviteToMic(m.roomId))
                .addParam("uid", uid)
                .post(ApiRequest.Parameters(
                    clazz = BaseApiResponse::class.java,
                    desc = "抱上麦位"
                ), {})
        })
    }

    fun cancelMicQueue(type: Int) {
        this.micQueueProxyMap[type]?.cancelMic()
    }

    fun clearMicQueue(type: Int) {
        this.micQueueProxyMap[type]?.clearQueue()
    }

    fun inviteToMic(uid: Long, type: Int) {
        // Any type other than BossType is treated as the provider queue.
        if (type == MicQueue.BossType) {
            this.inviteBossToMic(uid)
        } else {
            this.inviteProviderToMic(uid)
        }
    }
    private fun inviteBossToMic(uid: Long) {
        // A boss can be invited only while the boss seat is empty.
        if (this.repository.getMicSiteUser(this.bossMicSite) != null) {
            this.invokeToast("老板麦已满，请稍候再操作")
            return
        } else {
            this.bossMicQueueProxy.inviteToMicSite(uid)
        }
    }
    private fun inviteProviderToMic(uid: Long) {
        // Blocks only when getMicSitesLength reports 8 while the boss seat is empty. Any other
        // count, or a taken boss seat, lets the invite through to the provider queue.
        if (this.repository.getMicSitesLength() == 8 &&
            this.repository.getMicSiteUser(this.bossMicSite) == null) {
            this.invokeToast("陪陪麦已满，请稍候再操作")
            return
        } else {
            this.providerQueueProxy.inviteToMicSite(uid)
        }
    }

    /**
     * Puts both queue buttons back to COMPERE, READY or HIDE depending on live state, host status
     * and visibility.
     */
    internal fun resetMicBtnStatus() {
        this.bossMicQueueProxy.reset()
        this.providerQueueProxy.reset()
    }

    internal fun refreshMicBtnStatus() {
        /**直播开始时候刷新麦序按钮，也要阻挡用户操作*/
        val counter = Counter()
        // Both proxies refresh in parallel. Each completion bumps the shared counter, and the
        // block is released when the second completion arrives, whichever queue finishes last.
        this.blockRoomWhileRefresh({ releaseBlock ->
            this.bossMicQueueProxy.refresh {
                this.checkMicBtnRefresh(++counter.number, releaseBlock)
            }
            this.providerQueueProxy.refresh {
                this.checkMicBtnRefresh(++counter.number, releaseBlock)
            }
        })
    }

    internal fun checkMicBtnRefresh(counter: Int, complete: () -> Unit) {
        // Example: the boss refresh finishes first with 1, which releases nothing; the provider
        // finishes with 2, which releases the block.
        if (counter == 2) {
            complete()
        }
    }

    fun clickBossMic(): Boolean {
        val m = this
        return this.bossMicQueueProxy.clickMicBtn({
            m.providerQueueProxy.lock()
        })
    }
    /**
     * Server notices about queue joins and departures are forwarded to the matching proxy, which
     * updates its counters and posts an EventBus event.
     */
    private fun onNewBoss(uid: Long) {
        this.bossMicQueueProxy.onNewOne(uid)
    }
    private fun onBossQueueDec(uid: Long) {
        this.bossMicQueueProxy.onDecOne(uid)
    }

    /**
     * Mirror of clickBossMic: queuing for a provider seat locks the boss button.
     */
    fun clickProviderMic(): Boolean {
        val m = this
        return this.providerQueueProxy.clickMicBtn({
            m.bossMicQueueProxy.lock()
        })
    }
    private fun onNewProvider(uid: Long) {
        this.providerQueueProxy.onNewOne(uid)
    }
    private fun onProviderQueueDec(uid: Long) {
        this.providerQueueProxy.onDecOne(uid)
    }

    private fun releaseMic() {
        // Asks the server to free my seat. Local state changes only when the GO_OUT_PARTY_MSG
        // notice reaches onReleaseMic. Being on mic without a seat in the repository shows
        // INVALID_STATUS instead.
        if (this.onMic) {
            Log.d(TAG, "release Mic")
            val site = this.repository.getMicSite(this.myUid)
            if (site != null) {
                assert(site > 0)
                ApiRequest().path(LiveRoomApi.apiReleaseMic(this.roomId))
                    .addParam("site", site)
                    .post(ApiRequest.Parameters(
                        clazz = BaseApiResponse::class.java,
                        desc = "下麦"
                    ), {})
                return
            }
            this.invokeInvalidStatusEvent()
        }
    }

    /**
     * Computed from the repository on each access, not cached.
     */
    val onMic get() = this.isOnMic(this.myUid)
    fun isOnMic(uid: Long): Boolean {
        return this.repository.onMic(uid)
    }

    private fun stopSdkPublishing(): Boolean {
        var r = false
        // sdkPublishing is cleared before the SDK call, so enableMic drops even if stopping fails.
        // My stream leaves volume polling only when stopPublish returns true. Returns false when
        // nothing was being published.
        if (this.sdkPublishing) {
            Log.d(TAG, "stop publish audio")
            this.sdkPublishing = false
            r = this.audioRoom?.stopPublish() ?: let {
                false
            }
            if (r) {
                this.volumeWorker.removeMyStream()
            }
        }
        return r
    }

    private fun onInvitedToMic(uid: Long, site: Int) {
        val m = this
        if (uid == this.myUid) {
            this.invokeRoomToastEvent(RoomToastEvent.MOVE_TO_MIC)
            this.bossMicQueueProxy.onInviteToMic()
            this.providerQueueProxy.onInviteToMic()
        }
        this.addMicSite(site, uid)
        operationAfterQueryUserInfo(uid, {
            val msg = SystemMessage()
            msg.from = it.u_base_info.uid

            msg.content = RoomMessage.colorContent(
                "${it.u_base_info.nick} 被抱上了麦位",
                it.u_base_info.nick,
                R.color.color_room_msg_nick
            )
            m.addRoomMsg(msg)
        })
    }

    private fun onObtainMic(uid: Long, site: Int) {
        val m = this
        Log.d(TAG, "$uid  obtain mic ${site.toString()}")
        // Site 0 belongs to the compere and is filled through the live start instead. Unlike an
        // invite, the seat here is filled only after the user lookup returns, together with its
        // chat line.
        if (site == 0) {
            Log.i(TAG, "don't process site 0 in onObtainMic")
            return
        }
        operationAfterQueryUserInfo(uid, {
            val msg = SystemMessage()
            msg.from = it.u_base_info.uid

            msg.content = RoomMessage.colorContent(
                "${it.u_base_info.nick} 抢到麦克风，连麦成功",
                it.u_base_info.nick,
                R.color.color_room_msg_nick
            )
            m.addRoomMsg(msg)

            m.addMicSite(site, uid)
        })
    }

    /**
     * For myself, publishing stops and the queue buttons reset before the seat is freed.
     * Subclasses may extend this.
     */
    open fun onReleaseMic(uid: Long) {
        Log.d(TAG, "on $uid  leave mic")
        if (uid == this.myUid) {
            this.enableStream(false)
            this.resetMicBtnStatus()
        }
        this.removeMicSite(uid)
    }

    private fun onMicKicked(uid: Long) {
        // onReleaseMic already stopped my publishing, so the second stop finds sdkPublishing false
        // and does nothing. It stays as a guard.
        this.onReleaseMic(uid)
        if (uid == this.myUid) {
            invokeRoomToastEvent(RoomToastEvent.MIC_KICKED)
            this.stopSdkPublishing()
        }
    }

    fun sendChatMsg(msg: String) {
        // A cached ban is checked again with the server before the message is refused, so a lifted
        // ban lets it through. Users without the flag send directly, with no extra request.
        if (this.isBan) {
            val m = this
            ApiRequest().path(LiveRoomApi.apiMyselfBanStatus(this.roomId))
                .post(ApiRequest.Parameters(
                    clazz = RoomBanStatusResponse::class.java, desc = "获取我的禁言状态"
                ), {
                    m.isBan = it.ban
                    if (m.isBan) {
                        m.invokeToast("你已被禁言，请文明发言")
                    } else {
                        m.realSendChatMsg(msg)
                    }
                })
        } else {
            this.realSendChatMsg(msg)
        }
    }

    /**
     * My message is added to the list at once, labelled 我 and tagged with my role, whatever the
     * SDK later reports. A failed send only adds a CHAT_FAIL toast. Without an SDK handle nothing
     * is sent, but the local copy still appears.
     */
    private fun realSendChatMsg(msg: String) {
        val m = this
        Log.d(TAG, "${m.myUid} send msg $msg")
        this.audioRoom?.sendRoomMessage(
            1,
            1,
            msg,
            object: ZegoRoomMessageDelegate {
                override fun onSendRoomMessage(code: Int, group: String?, messageId: Long) {
                    Log.d(TAG, "on send msg: $code, $group, $messageId")
                    if (code != 0) {
                        Log.w(TAG, "chat fail $code, $msg")
                        m.invokeRoomToastEvent(LiveRoomViewModel.RoomToastEvent.CHAT_FAIL)
                    }
                }
            }
        )
        operationAfterQueryUserInfo(this.myUid, {
            val chatMsg = ChatMessage()
            chatMsg.from = m.myUid
            chatMsg.content = msg
            chatMsg.self = true
            // Throws if my role has never been set.
            chatMsg.role = m.myRole.value!!
            chatMsg.nick = "我"

            m.addRoomMsg(chatMsg)
        })
    }

    fun banUser(uid: Long) {
        // The compere cannot be banned. Banning needs a higher role than the target's but not the
        // target's presence. The local ban state changes only through the BAN_CHAT notice.
        if (this.compere.value == null || this.compere.value != uid) {
            this.manageOperation(uid, ManageCheck(
                inRoom = false,
                supperAuthority = true,
                living = false
            ), {
                ApiRequest().path(LiveRoomApi.apiBanUser(this.roomId))
                    .addParam("uid", uid)
                    .post()
            })
        } else {
            this.invokeToast("不能禁言主持人")
        }
    }
    private fun onUserBan(uid: Long) {
        val m = this
        // Only my own ban is tracked locally, and it gates sendChatMsg. Bans of others just add a
        // chat line.
        if (uid == this.myUid) {
            this.isBan = true
        }
        operationAfterQueryUserInfo(uid, {
            val msg = SystemMessage()
            msg.from = it.u_base_info.uid

            msg.content = RoomMessage.colorContent(
                "${it.u_base_info.nick} 已被管理员禁言",
                it.u_base_info.nick,
                R.color.color_room_msg_nick
            )
            m.addRoomMsg(msg)
        })
    }

    internal fun broadcastCommandMsg(msg: RoomCommandMsg) {
        Log.v(TAG, "${this.myUid}  broadcast cmd msg $msg")
        // Sends the command to the whole room as JSON, with 2 as the second argument where chat
        // uses 1, matching the category that onRecvRoomMessage routes to processSdkSysRoomMessage.
        // Failures are only logged.
        this.audioRoom?.sendRoomMessage(
            1,
            2,
            Gson().toJson(msg),
            object : ZegoRoomMessageDelegate {
                override fun onSendRoomMessage(code: Int, group: String?, messageId: Long) {
                    if (code != 0) {
                        Log.w(TAG, "broadcast cmd msg fail: $code, $msg")
                    }
                }
            }
        )
    }

    private fun sendCommandMsg(uid: Long, msg: RoomCommandMsg) {
        val m = this
        Log.v(TAG, "${this.myUid} send cmd msg $msg")
        val json = Gson().toJson(msg)
        // Sends the command to a single user, addressed by the uid as a string. Failures are only
        // logged, and success shows OPERATION_SUCCESS.
        this.audioRoom?.sendCustomCommand(
            arrayOf(ZegoUser().apply {
                this.userID = uid.toString()
                this.userName = "useless"
            }),
            json,
            object : ZegoCustomCommandDelegate {
                override fun onSendCustomCommand(errorCode: Int, roomId: String?) {
                    Log.v(TAG, "on send cmd msg: $errorCode, $roomId")
                    if (errorCode != 0) {
                        Log.w(TAG, "send cmd msg fail: $errorCode, $roomId, $msg")
                    } else {
                        m.invokeRoomToastEvent(LiveRoomViewModel.RoomToastEvent.OPERATION_SUCCESS)
                    }
                }
            }
        )
    }

    private fun onUserEnter(uid: Long, role: Int = 0) {
        val m = this
        Log.d(TAG, "on user $uid enter")
        val info = RoomUserInfo(uid, role)
        // addUser returns a position, and a negative position skips the listener. The welcome line
        // is posted either way.
        val pos = this.repository.addUser(info)
        if (pos >= 0) {
            this.roomUserListener?.onUserEnter(info, pos)
        }

        operationAfterQueryUserInfo(uid, {
            val msg = SystemMessage()
            msg.from = it.u_base_info.uid

            msg.content = RoomMessage.colorContent(
                "欢迎 ${it.u_base_info.nick} 进入房间",
                it.u_base_info.nick,
                R.color.color_room_msg_nick
            )
            m.addRoomMsg(msg)
        })
    }

    private fun onUserLeave(uid: Long) {
        Log.d(TAG, "on user $uid leave")
        // Like onUserEnter, a negative position from removeUser means no listener call.
        val pos = this.repository.removeUser(uid)
        if (pos >= 0) {
            this.roomUserListener?.onUserLeave(pos)
        }
    }

    private fun addCompereMicSite() {
        assert(this.compere.value != null)
        // Seats the compere on site 0, so VolumeWorker and the seat UI treat the host like any
        // other seated user.
        this.addMicSite(0, this.compere.value!!)
    }

    private fun addMicSite(site: Int, uid: Long) {
        // The repository is updated first so the announcement and later volume ticks find the user
        // on this site.
        this.repository.addMicSite(site, uid)
        this.onUserMicSiteChanged(site, uid)
    }

    private fun removeMicSite(uid: Long) {
        // Finds and clears the user's seat. A user without a seat causes no event.
        this.repository.removeMicSite(uid)?.let {
            this.onUserMicSiteChanged(it, null)

            // When the boss leaves their seat, AudioFilePlayer discards queued voice files and
            // stops the current one.
            if (it == this.bossMicSite) {
                /**老板下麦，不播放未播放的语音*/
                this.audioFilePlayer.stop()
            }
        }
    }

    private fun onUserMicSiteChanged(site: Int, uid: Long?) {
        // Occupied seats are announced only after the user info lookup returns, with the streaming
        // flag read at that moment. Empty seats are announced immediately.
        uid?.let {
            operationAfterQueryUserInfo(it, {userinfo ->
                this.onMicSiteChanged(
                    site,
                    MicInfo.fromUserInfo(
                        userinfo,
                        this.volumeWorker.isUserStreaming(it)
                    )
                )
            })
        } ?: let {
            this.onMicSiteChanged(site, null)
        }
    }
    private fun onMicSiteChanged(site: Int, micInfo: MicInfo? = null) {
        EventBus.getDefault().post(MicSiteChangedEvent(site, micInfo))
    }

    internal fun invokeRoomToastEvent(event: RoomToastEvent) {
        // Overwrites any toast still pending in roomToast, so only the latest event survives until
        // the UI clears it.
        this.roomToast.value = event
    }

    private fun invokeInvalidStatusEvent() {
        this.invokeRoomToastEvent(RoomToastEvent.INVALID_STATUS)
    }

    internal fun invokeToast(msg: String?) {
        // OTHER_TOAST is a single enum instance, so each call overwrites its msg. The observer
        // must read msg when the event arrives.
        val event = RoomToastEvent.OTHER_TOAST
        event.msg = msg
        this.invokeRoomToastEvent(event)
    }
    fun clearRoomToastEvent() {
        this.roomToast.value = null
    }

    fun fetchRoomMsg(): RoomMessage? {
        return this.repository.fetchRoomMsg()
    }
    fun addRoomMsg(msg: RoomMessage) {
        this.repository.addRoomMsg(msg)
    }

    fun getRoomUserInfo(uid: Long): RoomUserInfo? {
        return this.repository.getRoomUserInfo(uid)
    }

    /**禁言、踢人等管理操作时候的检测*/
    inner class ManageCheck(
        val inRoom: Boolean = true, val supperAuthority: Boolean = true, val living: Boolean = true)

    /**
     * Checks in order. Without manage rights the call is silently dropped. A target who must be
     * present but is gone shows USER_EXITED. A room that must be live but is not shows
     * INVALID_OP_FOR_NOT_LIVING. A required higher role that is missing shows AUTHORITY_LIMIT.
     * operation runs only when every enabled check passes.
     */
    private fun manageOperation(
        uid: Long, manageCheck: ManageCheck = ManageCheck(), operation: () -> Unit) {
        if (!this.canManage()) {
            return
        }
        if (manageCheck.inRoom && !this.repository.inRoom(uid)) {
            this.invokeRoomToastEvent(RoomToastEvent.USER_EXITED)
            return
        }
        if (manageCheck.living && !this.isLiving()) {
            this.invokeRoomToastEvent(RoomToastEvent.INVALID_OP_FOR_NOT_LIVING)
        } else if (manageCheck.supperAuthority && !this.canManagerTarget(uid)) {
            this.invokeRoomToastEvent(RoomToastEvent.AUTHORITY_LIMIT)
        } else {
            operation()
        }
    }

    fun setManager(uid: Long) {
        val m = this
        // Managers are set on parentId, the root room, not on the current roomId. The local list
        // updates only after the server accepts.
        ApiRequest().path(LiveRoomApi.apiSetManager(this.parentId))
            .addParam("to_uid", uid)
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java, desc = "设置管理员"
            ), {
                m.addManager(uid)
                m.invokeRoomToastEvent(RoomToastEvent.SET_MANAGER)
            })
    }
    private fun addManager(uid: Long) {
        // Listeners are notified only when the repository reports that the manager set actually
        // changed.
        if (this.repository.addManager(uid)) {
            this.roomUserListener?.resetUserList(this.repository.userList)
            this.managerListener?.onAddManager(uid)
        }
    }

    fun fireManager(uid: Long) {
        val m = this
        // Also targets parentId, like setManager.
        ApiRequest().path(LiveRoomApi.apiFireManager(this.parentId))
            .addParam("to_uid", uid)
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java, desc = "移除管理员"
            ), {
                m.removeManager(uid)
                m.invokeRoomToastEvent(RoomToastEvent.FIRE_MANAGER)
            })
    }

    fun updateDispatchOrder() {
        val m = this
        // Only managers in a live room see a dispatch order; everyone else has it cleared.
        if (!this.canManage() || !this.isLiving()) {
            this.dispatchOrder.value = null
            return
        }
        ApiRequest().path("/api2/media/send_order/one")
            .addParam("room_id", this.roomId)
            .get(ApiRequest.Parameters(
                clazz = RoomDispatchResponse::class.java, desc = "获取派单"
            ), {
                // The fetched order is applied only when present with status 0. Any other response
                // leaves the current value unchanged.
                if (it.order_info != null && it.order_info?.status == 0) {
                    m.dispatchOrder.value = it.order_info
                }
            })
    }
    private fun removeManager(uid: Long) {
        // managerListener is told in every case, but the user list is re-sent only when the
        // repository changed.
        val r = this.repository.removeManager(uid)
        this.managerListener?.onRemoveManager(uid)
        if (r) {
            this.roomUserListener?.resetUserList(this.repository.userList)
        }
    }

    /**
     * Reached from a server notice for the root room. It raises my role and tells other members by
     * broadcast, so their processSdkSysRoomMessage marks me as manager. It then loads any dispatch
     * order now visible to me.
     */
    private fun onSetAsManager() {
        this.setMyRole(LIVE_ROOM_ROLE_MANAGER)
        this.invokeRoomToastEvent(RoomToastEvent.SET_AS_MANAGER)
        this.addManager(this.myUid)
        this.broadcastCommandMsg(RoomCommandMsg(SET_AS_MANAGER, null))
        this.updateDispatchOrder()
    }
    /**
     * Mirror of onSetAsManager: drops my role to normal, broadcasts the removal, and clears the
     * dispatch order, because canManage is now false.
     */
    private fun onRemoveFromManager() {
        this.setMyRole(LIVE_ROOM_ROLE_NORMAL)
        this.invokeRoomToastEvent(RoomToastEvent.REMOVE_FROM_MANAGER)
        this.removeManager(this.myUid)
        this.broadcastCommandMsg(RoomCommandMsg(REMOVE_FROM_MANAGER, null))
        this.updateDispatchOrder()
    }

    fun updateRoomInfo(arg: RoomInfoEditArg) {
        // Edits the current room info object in place and sets it again so observers are notified.
        // Null fields in arg leave those values as they are. Throws if no room info has been
        // loaded.
        val info = this.roomInfo.value!!
        arg.name?.let { info.roomName = it }
        arg.icon?.let { info.icon = it }
        arg.desc?.let { info.desc = it }
        this.repository.setRoomInfo(info)
    }

    fun notifySubRoomDeleted() {
        // Shows the toast locally and broadcasts SUB_ROOM_DEL, so other members show it through
        // processSdkSysRoomMessage.
        this.invokeRoomToastEvent(RoomToastEvent.CHILD_DEL)
        this.broadcastCommandMsg(RoomCommandMsg(SUB_ROOM_DEL, null))
    }

    private fun needProcessNotifyMsg(): Boolean {
        // Server notices are dropped once leaving has started, after leaving, and after being
        // kicked.
        return this.status.value !in arrayOf(
            LiveRoomRepository.LiveStatus.LEAVING,
            LiveRoomRepository.LiveStatus.LEFT,
            LiveRoomRepository.LiveStatus.KICKED
        )
    }

    fun requestAllMicSiteState() {
        // Re-announces every occupied seat, for example when a seat view is rebuilt.
        this.repository.traverMicSite({uid, site ->
            this.onUserMicSiteChanged(site, uid)
        })
    }

    fun requestAllRoomUser() {
        this.roomUserListener?.resetUserList(this.repository.userList)
    }

    /**确保fail、success成功至少执行一个*/
    fun sendGift(
        giftId: String, amount: Int, toUids: List<Long>,
        successCallback: (() -> Unit)?, failedCallback: (() -> Unit)?) {
        // Recipient uids go out as a JSON array of strings, so [5, 9] becomes ["5","9"]. The
        // caller's callbacks are wrapped in SendGiftSuccessCallback and SendGiftFailedCallback,
        // which are what the comment above refers to.
        assert(toUids.isNotEmpty())

        val toUidsJson = Gson().toJson(toUids.map { it.toString() })
        ApiRequest().path(LiveRoomApi.sendGiftApi)
            .addParam("room_id", this.roomId)
            .addParam("amount", amount)
            .addParam("giftId", giftId)
            .addParam("to_uid", toUidsJson)

            .addParam("extend", "")
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java, desc = "赠送礼物",
                onFailed = SendGiftFailedCallback(failedCallback)
            ), SendGiftSuccessCallback(successCallback))
    }

    fun getMicUsers(): List<Pair<Int, Long?>> {
        return this.repository.getMicUsers()
    }

    @Subscribe
    fun onLiveRoomNotifyMsg(msg: Msg.PartyNoticeMsg) {
        Log.d(TAG, "live room event: $msg")
        if (!this.needProcessNotifyMsg()) {
            return
        }
        if (!TextUtils.isEmpty(msg.getRoomIdStr()) && msg.getRoomIdStr() != this.roomId) {
            return
        }
        this.processLiveRoomNotifyMsg(msg)
    }
    /**
     * Dispatches by status code and returns false for unknown codes, so subclasses can call this
     * first and handle their own codes. My own entry notice is skipped, because onEnterRoomSuccess
     * already added me.
     */
    open fun processLiveRoomNotifyMsg(msg: Msg.PartyNoticeMsg): Boolean {
        val uid = msg.getUid()
        when (msg.getStatus()) {
            ENTER_ROOM_NOTICE_MSG -> {
                if (uid != this.myUid) {
                    this.onUserEnter(uid, msg.getRole())
                }
            }
            EXIT_ROOM_NOTICE_MSG -> {
                // Only the compere gets a chat line for each user who leaves, but everyone updates
                // their user list.
                if (this.isCompere()) {
                    operationAfterQueryUserInfo(uid, {
                        val msg1 = SystemMessage()
                        msg1.from = uid

                        msg1.content = RoomMessage.colorContent(
                            "${it.u_base_info.nick} 退出房间",
                            it.u_base_info.nick,
                            R.color.color_room_msg_nick
                        )
                        this.addRoomMsg(msg1)
                    })
                }
                this.onUserLeave(uid)
            }
            JOIN_PARTY_MSG -> {
                this.onObtainMic(uid, msg.getSite().toInt())
            }
            GO_OUT_PARTY_MSG -> {
                this.onReleaseMic(uid)
            }
            CLOSE_VCHAT_ROOM_MSG -> {
                this.onLiveStop()
            }
            OPEN_VCHAT_ROOM_MSG -> {
                // A live-start notice with uid 0 falls back to the owner as compere. The host's
                // own client skips onLiveStart, because startLive's success callback already ran
                // it.
                this.compere.value = if (uid != 0L) uid else this.owner
                if (!this.isCompere()) {
                    this.onLiveStart()
                }
            }
            GET_OUT_ROOM_NOTICE_MSG -> {
                this.onUserKicked(uid)
            }
            GET_OUT_PARTY_MSG -> {
                this.onMicKicked(uid)
            }
            SET_AS_MANAGER -> {
                // Manager changes count only when addressed to the root room id.
                if (msg.getRoomId().toString() == this.parentId) {
                    this.onSetAsManager()
                }
            }
            REMOVE_FROM_MANAGER -> {
                if (msg.getRoomId().toString() == this.parentId) {
                    this.onRemoveFromManager()
                }
            }
            INVITE_TO_MIC -> {
                this.onInvitedToMic(uid, msg.getSite().toInt())
            }
            BAN_CHAT -> {
                this.onUserBan(msg.getUid())
            }
            NEW_BOSS_MSG -> {
                this.onNewBoss(msg.getUid())
            }
            NEW_PROVIDER_MSG -> {
                this.onNewProvider(msg.getUid())
            }
            BOSS_QUEUE_DEC_MSG -> {
                this.onBossQueueDec(msg.getUid())
            }
            PROVIDER_QUEUE_DEC_MSG -> {
                this.onProviderQueueDec(msg.getUid())
            }
            BOSS_QUEUE_CLEAR_MSG -> {
                this.bossMicQueueProxy.onMicQueueClear()
            }
            PROVIDER_QUEUE_CLEAR_MSG -> {
                this.providerQueueProxy.onMicQueueClear()
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Each constant carries its default toast text. OTHER_TOAST starts without text and gets it
     * from invokeToast.
     */
    enum class RoomToastEvent(var msg: String? = null) {
        OPERATION_SUCCESS("操作成功"),
        INVALID_STATUS("房间状态异常，请重进房间"),
        INVALID_OP_FOR_NOT_LIVING("房间已经打烊，不能操作"),
        CANNOT_REQ_MIC_FOR_NOT_LIVING("当前房间打烊中，不能连麦"),
        MIC_FULL("当前没有空位，请稍后再试"),
        MIC_KICKED("你被移下麦位了"),
        MOVE_TO_MIC("你被抱上麦位了"),
        PUBLISH_ERROR("发布音频流失败，请重新操作"),
        CHILD_DEL("子房间被删除，回到大厅"),
        SET_MANAGER("添加管理员成功"),
        FIRE_MANAGER("移除管理员成功"),
        SET_AS_MANAGER("你被房主设置为管理员"),
        REMOVE_FROM_MANAGER("你被房主取消管理员权限"),
        AUTHORITY_LIMIT("权限不足"),
        USER_EXITED("用户已经退出房间"),
        MOVE_TO_OTHER_ROOM("你被移至其他房间"),
        CHAT_FAIL("发送聊天消息失败"),
        OTHER_TOAST;
    }
    @Subscribe
    fun onMicEvent(msg: Msg.PartySiteMsg) {
        Log.d(TAG, "mic event: $msg")
    }
    @Subscribe
    fun onDispatchOrder(msg: Msg.SendOrderMsg) {
        Log.d(TAG, "dispatch event: $msg")
        // Status 1 clears the order and status 3 fetches it again. Other statuses are ignored.
        when (msg.getStatus()) {
            1 -> {
                this.dispatchOrder.value = null
            }
            3 -> {
                this.updateDispatchOrder()
            }
        }
    }

    @Subscribe
    fun onSendGiftEvent(msg: Msg.SendGiftMsg) {
        Log.d(TAG, "dispatch event: $msg")
        if (msg.getRoomId() != this.roomId) {
            Log.w(TAG, "other room msg")
            return
        }
        val m = this
        val item = ServiceFactory.configService.giftItemWithId(msg.getGiftId())
        if (item == null || item.icon.isEmpty()) {
            return
        }
        operationAfterQueryUserInfo(msg.getFromUid().toLong(), SendGiftEventHandler(item, m, msg))
    }

    /**
     * Open so that subclasses can build a different message type. The amount is narrowed to Int
     * for the display count.
     */
    open fun obtainGiftMessage(msg: Msg.SendGiftMsg,
                                        fromUser: UserBaseInfo, toUser: UserBaseInfo,
                                   giftItem: GiftItem): RoomMessage {
        return GiftMessage().apply {
            this.from = fromUser.u_base_info.uid
            this.to = toUser.u_base_info.uid
            this.giftSenderNick = fromUser.u_base_info.nick
            this.giftReceiverNick = toUser.u_base_info.nick
            this.giftIcon = giftItem.icon
            this.giftCount = msg.getAmount().toInt()
        }
    }

    @Subscribe
    fun onDebugUserRemoveEvent(event: LiveRoomRemoveUserDebugEvent) {
        actionInDebugMode {
            Log.d(TAG, "user debug remove event: " + event.uid)
            onUserLeave(event.uid)
        }
    }

    /**
     * Posts on the default EventBus. Every event posted here goes to all subscribers, not only to
     * this view model.
     */
    internal fun postEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * Maps streamId to uid for every audible stream. While at least one stream exists, it posts a
     * VolumeChangedEvent for each seated stream every period milliseconds on the main looper. It
     * also posts LiveRoomStreamingEvent when a user seat gains or loses a stream.
     */
    inner class VolumeWorker {
        internal var broadcastToWebCounter = 0
        private var myStreamId: String? = null
        internal var working = false
        /**
         * Bound to the main looper, so volume ticks run on the main thread alongside the LiveData
         * writes.
         */
        internal val handler = Handler(Looper.getMainLooper())
        /**
         * Tick interval in milliseconds between volume reports.
         */
        internal val period = 500L
        internal val broadcastToWebPeriodRatio = 2
        /**
         * Keyed by stream id. A uid may appear under several ids, so isUserStreaming searches the
         * values.
         */
        internal val streamUsers = HashMap<String, Long>()
        internal val viewModel: LiveRoomViewModel get() = this@LiveRoomViewModel

        /**定时上报各麦位的音量*/
        private val taskRunnable = Runnable {
            // Each tick maps every stream to a seat: the audio file stream always to the boss
            // seat, any other stream to its uid's current seat. Streams whose user has no seat are
            // skipped. The runnable reschedules itself only while working, so stop ends the loop.
            val m = this@LiveRoomViewModel
            for ((streamId, uid) in this.streamUsers) {
                val site = if (streamId == m.audioFileStreamId) m.bossMicSite else m.repository.getMicSite(uid)
                if (site != null) {
                    this.onUserVolume(site, this.getUserVolumeLevel(streamId, uid))
                }
            }
            if (this.working) {
                this.postTask()
            }
        }

        /**
         * Linear scan of the map's values. It is true if any stream belongs to the uid.
         */
        fun isUserStreaming(uid: Long): Boolean {
            return this.streamUsers.containsValue(uid)
        }

        internal fun postTask() {
            this.handler.postDelayed(
                this.taskRunnable, this.period
            )
        }

        fun onLeaveRoom() {
            this.stop();
        }

        /**
         * Adding an existing id overwrites its uid. start does nothing when polling is already
         * running. Streaming events are posted only for seats 1..MIC_SIZE, never for the compere's
         * site 0.
         */
        fun addStream(streamId: String, uid: Long) {
            this.streamUsers[streamId] = uid
            this.start()

            this@LiveRoomViewModel.repository.getMicSite(uid)?.let {
                if (1 <= it && it <= MicSiteListAdapter.MIC_SIZE) {
                    EventBus.getDefault().post(LiveRoomStreamingEvent(it, true))
                }
            }
        }
        fun addMyStream(streamId: String) {
            // Only one own stream is tracked. A new publish first removes the previous one so its
            // seat is zeroed and the map does not grow.
            if (this.myStreamId != null) {
                this.removeMyStream()
            }
            this.addStream(streamId, this@LiveRoomViewModel.myUid)
            this.myStreamId = streamId
        }

        /**
         * The audio file stream has no uid lookup; the boss seat is simply set to volume 0. For
         * others, the seat is zeroed and its streaming flag cleared before the entry is removed.
         * Unknown ids change nothing. Polling stops when the last stream goes.
         */
        fun removeStream(streamId: String) {
            val m = this@LiveRoomViewModel
            if (streamId == audioFileStreamId) {
                this.onUserVolume(m.bossMicSite, 0)
            } else {
                this.streamUsers[streamId]?.let { uid ->
                    m.repository.getMicSite(uid)?.let {
                        this.onUserVolume(it, 0)

                        if (1 <= it && it <= MicSiteListAdapter.MIC_SIZE) {
                            EventBus.getDefault().post(LiveRoomStreamingEvent(it, false))
                        }
                    }
                }
            }
            this.streamUsers.remove(streamId)
            if (this.streamUsers.isEmpty()) {
                this.stop()
            }
        }
        fun removeMyStream() {
            this.myStreamId?.let {
                this.removeStream(it)
                this.myStreamId = null
            }
        }
        fun clearStreams() {
            // Drops every stream without sending zero-volume events, unlike removeStream.
            this.streamUsers.clear()
            this.stop()
        }

        private fun start() {
            // The first tick runs synchronously inside start, and later ticks follow every period
            // milliseconds.
            if (!this.working) {
                Log.i(TAG, "start volume worker")
                this.working = true
                this.task()
            }
        }
        private fun stop() {
            if (this.working) {
                Log.i(TAG, "stop volume worker")
                this.working = false
                this.handler.removeCallbacks(this.taskRunnable)
            }
        }
        private fun task() {
            if (this.working) {
                this.taskRunnable.run()
            }
        }

        internal fun onUserVolume(site: Int, volume: Int) {
            EventBus.getDefault().post(
                VolumeChangedEvent(site, volume)
            )
        }

        internal fun getUserVolumeLevel(streamId: String, uid: Long): Int {
            val m = this@LiveRoomViewModel
            // My own level comes from the capture side; others come from their stream. Without an
            // SDK handle the level is 0.
            val v = if (uid == m.myUid) {
                m.audioRoom?.liveRoomInstance?.getCaptureSoundLevel() ?: 0f
            } else {
                m.audioRoom?.getSoundLevelOfStream(streamId) ?: 0f
            }
            return this.getVolumeLevel(v)
        }

        private fun getVolumeLevel(volume: Float): Int {
            // Maps an SDK level v to 2*sqrt(v)-3, truncated and floored at 0. Example: v=100 gives
            // 17 and v=25 gives 7. v=2 gives about -0.17, which truncates to 0, so any level below
            // 4 reads as 0.
            return max((sqrt(volume.toDouble()) * 2 - 3).toInt(), 0)
        }
    }

    /**
     * filePath stays null until the download sets it. play keeps retrying a file while its path is
     * null.
     */
    data class AudioFile(val uid: Long, val url: String) {
        var filePath: String? = null
    }

    /**
     * Queues voice files announced by AUDIO_FILE commands, downloading each into a cache
     * directory, and plays them one at a time through ZegoMediaPlayer. Files whose sender is not
     * on the boss seat are dropped. The playing setter ties playback to VolumeWorker: a start
     * registers the file stream under the sender's uid, and an end removes it and tries the next
     * file.
     */
    inner class AudioFilePlayer {
        private val player = ZegoMediaPlayer()
        private val cacheDir: File

        /**
         * Every transition, whichever direction, goes through this setter, so the VolumeWorker
         * registration and the next-file step never run twice for one change.
         */
        internal var playing = false
            set(value) {
                if (field != value) {
                    field = value
                    if (!value) {
                        this@LiveRoomViewModel.volumeWorker
                            .removeStream(this@LiveRoomViewModel.audioFileStreamId)
                        // An end, an error or a stop moves straight on to the next queued file.
                        this.play()
                    } else {
                        this@LiveRoomViewModel.volumeWorker.addStream(
                            this@LiveRoomViewModel.audioFileStreamId,
                            this.currentFile?.uid ?: -1
                        )
                    }
                }
            }

        private var currentFile: AudioFile? = null
        internal val currentUrl get() = this.currentFile?.url

        internal val waitingFiles = LinkedList<AudioFile>()

        /**
         * Read fresh on each play attempt, so a boss change takes effect for the next queued file.
         */
        private val currentBossUid: Long?
            get () {
                return this@LiveRoomViewModel.repository
                    .getMicSiteUser(this@LiveRoomViewModel.bossMicSite)
            }

        /**
         * The no-argument Handler uses the looper of the thread that creates the view model.
         * Player callbacks are reposted onto it before they touch playing.
         */
        private val handler = Handler()

        init {
            // Requires CPApplication.INSTANCE to be set when the view model is created, or the !!
            // throws.
            this.cacheDir = File(CPApplication.INSTANCE!!.cacheDir, "room_audio_file")
        }

        fun initialize() {
            this.player.init(0)
            // Only start, end, error and stop change playing; every other player event is ignored.
            // A start reported after play already set playing is a no-op, because of the setter's
            // change check.
            this.player.setCallback(object : IZegoMediaPlayerCallback {
                override fun onPlayStart() {
                    handler.post { this@AudioFilePlayer.playing = true }
                }
                override fun onPlayPause() {}
                override fun onPlayResume() {}
                override fun onPlayError(errorCode: Int) {
                    handler.post { this@AudioFilePlayer.playing = false }
                }
                override fun onVideoBegin() {}
                override fun onAudioBegin() {}
                override fun onPlayEnd() {
                    handler.post { this@AudioFilePlayer.playing = false }
                }
                override fun onBufferBegin() {}
                override fun onBufferEnd() {}
                override fun onSeekComplete(code: Int, millisecond: Long) {}
                override fun onSnapshot(image: Bitmap?) {}
                override fun onPlayStop() {
                    handler.post { this@AudioFilePlayer.playing = false }
                }
                override fun onLoadComplete() {}
            })
            this.player.setVolume(100);
        }
        fun release() {
            this.player.uninit()
        }

        /**
         * The download starts and the file is queued at once without a path. play then either
         * drops it, when the sender is not the boss, or keeps retrying every 500 ms until its path
         * is set.
         */
        fun onNewFile(uid: Long, msg: RoomAudioFileMsgExtend) {
            val file = AudioFile(uid, msg.url)
            downloadFile(msg.url, this.cacheDir, AudioFilePathCallback(this, file))
            waitingFiles.add(file)
            Log.w(TAG, "waiting audio files: ${this.waitingFiles.size}")
            this.play()
        }

        /**
         * Looks only at the head of the queue. Files not from the current boss are popped,
         * recursing to the next one. An empty queue makes first throw, which ends the attempt. A
         * downloaded head starts playing; otherwise a retry is scheduled. Example: with queue [A
         * from boss, B from another user], A plays and B is dropped when A ends.
         */
        internal fun play() {
            /**只播放当前老板的语音，其余的丢弃*/
            if (this.playing) {
                return
            }
            val file: AudioFile
            try {
                file = this.waitingFiles.first
                val fileUid = file.uid
                val bossUid = this.currentBossUid
                if (bossUid == null || fileUid != bossUid) {
                    this.waitingFiles.pop()
                    this.play()
                    return
                }
            } catch (e: Throwable) {
                return
            }
            if (file.filePath != null) {
                this.waitingFiles.pop()
                this.currentFile = file
                // a file being started counts as playing, so a pending retry waits for its end
                this.playing = true
                this.player.start(file.filePath, false)
            } else {
                /**稍后再试*/
                this.handler.postDelayed(PlayAudioFileTask(this), 500)
            }
        }

        fun stop() {
            // Clears the queue before stopping, so the stop callback's play call finds nothing
            // left to start.
            this.waitingFiles.clear()
            this.player.stop()
        }
    }

    /**
     * One request-mic queue, boss or provider, with endpoint builders that each take a roomId.
     * btnStatus decides what a click does. queueLength counts queued users for the compere, and
     * myIndex is my position, with -1 meaning not queued.
     */
    inner class MicQueueProxy(
        private val reqApi: ((roomId: String) -> String),
        private val cancelApi: ((roomId: String) -> String),
        internal val inviteApi: ((roomId: String) -> String),
        private val clearApi: ((roomId: String) -> String),
        private val refreshApi: ((roomId: String) -> String),
        internal val type: Int,
        var visible: Boolean = true) {
        internal val nick = if (this.type == MicQueue.BossType) "老板" else "陪陪"
        var queueLength = 0
        var myIndex = -1
            get() = field
            set(value) {
                field = value
            }
        internal val btnStatus = MutableLiveData<MicQueueButtonStatus>()
        internal val viewModel: LiveRoomViewModel get() = this@LiveRoomViewModel
        /**
         * Starts READY even when not visible. The first reset applies HIDE.
         */
        init {
            this.setStatus(MicQueueButtonStatus.READY)
        }

        val desc: String
            get () {
                return MicQueue.getTypeDesc(this.type, this@LiveRoomViewModel.roomType)
            }

        /**
         * The compere of a live room gets COMPERE, otherwise a visible queue gets READY and a
         * hidden one HIDE. The queue position and length are cleared in every case.
         */
        fun reset() {
            this.myIndex = -1
            this.queueLength = 0
            this.setStatus(if (this@LiveRoomViewModel.isLiving() &&
                this@LiveRoomViewModel.isCompere()) {
                MicQueueButtonStatus.COMPERE
            } else if (this.visible) {
                MicQueueButtonStatus.READY
            } else {
                MicQueueButtonStatus.HIDE
            })
        }

        /**
         * HIDE also counts as ready, so a hidden queue never blocks startLive.
         */
        fun isReady() = (this.btnStatus.value == MicQueueButtonStatus.READY
                || this.isHidden())
        private fun isHidden() = this.btnStatus.value == MicQueueButtonStatus.HIDE

        /**
         * True when this button stands for a seated user, either the compere or me on mic.
         */
        fun micVisibility() = (this.btnStatus.value == MicQueueButtonStatus.COMPERE ||
                this.btnStatus.value == MicQueueButtonStatus.ON_MIC)

        val status: LiveData<MicQueueButtonStatus>
            get () {
                return this.btnStatus
            }

        fun setStatus(status: MicQueueButtonStatus) {
            Log.d(TAG, "${this.desc} btn status: $status")
            this.btnStatus.value = status
        }

        private fun invokeStatus() {
            // Sets the current value again to notify observers after myIndex or queueLength
            // changed without a status change.
            this.setStatus(this.btnStatus.value!!)
        }

        fun lock() {
            // A hidden button stays hidden instead of showing LOCK.
            if (!this.isHidden()) {
                this.setStatus(MicQueueButtonStatus.LOCK)
            }
        }

        /**
         * READY requests a place if the room is live. IN_QUEUE and COMPERE return false for the
         * caller to handle. ON_MIC releases my seat, and LOCK explains that another queue is
         * active.
         */
        fun clickMicBtn(preActionForReqMic: () -> Unit): Boolean {
            when (this.btnStatus.value) {
                MicQueueButtonStatus.READY -> {
                    if (this@LiveRoomViewModel.isLiving()) {
                        this.reqMic(preActionForReqMic);
                    } else {
                        this@LiveRoomViewModel.invokeToast("房间未开播，不能${this.desc}哦")
                    }
                }
                MicQueueButtonStatus.IN_QUEUE -> {
                    return false
                }
                MicQueueButtonStatus.ON_MIC -> {
                    this@LiveRoomViewModel.releaseMic()
                }
                MicQueueButtonStatus.LOCK -> {
                    this@LiveRoomViewModel.invokeToast("你已进入其它麦序")
                }
                MicQueueButtonStatus.COMPERE -> {
                    return false
                }
                else -> {
                    Log.d(TAG, "no process for mic btn ${this.btnStatus.value}")
                }
            }
            return true
        }

        private fun reqMic(preAction: () -> Unit = {}) {
            val m = this@LiveRoomViewModel
            if (this.myIndex >= 0) {
                m.invokeToast("已经在麦序")
                return
            }
            if (m.onMic) {
                throwIllegalExceptionInDebug(
                    "${this.desc} req mic while on-mic, should not happen")
                return
            }
            preAction()
            ApiRequest().path(this.reqApi(m.roomId))
                .post(ApiRequest.Parameters(
                    clazz = RoomReqMicQueueResponse::class.java, desc = this.desc,
                    onFailed = {
                        m.resetMicBtnStatus()
                    }
                ), {
                    this.myIndex = it.currentIndex
                    this.setStatus(MicQueueButtonStatus.IN_QUEUE)
                })
        }

        fun cancelMic() {

            val m = this@LiveRoomViewModel
            // On success both proxies reset, which also unlocks the other queue.
            ApiRequest().path(this.cancelApi(m.roomId))
                .post(ApiRequest.Parameters(
                    clazz = BaseApiResponse::class.java,
                    desc = "取消${this.desc}"
                ), {
                    m.resetMicBtnStatus()
                })
        }

        fun clearQueue() {
            // Only the compere may clear a queue. Success zeroes the local length and re-notifies
            // observers.
            if (!this@LiveRoomViewModel.isCompere()) {
                throwIllegalExceptionInDebug("no authority", TAG)
                return
            }
            val m = this@LiveRoomViewModel
            ApiRequest().path(this.clearApi(m.roomId))
                .post(ApiRequest.Parameters(
                    clazz = BaseApiResponse::class.java,
                    desc = "清空${this.desc}"
                ), {
                    this.queueLength = 0
                    this.invokeStatus()
                })
        }

        fun inviteToMicSite(uid: Long) {
            // A target missing from the local list gets a USER_EXITED toast, and the server is
            // asked to clear that user's room record instead of inviting them.
            val m = this@LiveRoomViewModel
            if (!m.repository.inRoom(uid)) {
                this@LiveRoomViewModel.invokeRoomToastEvent(RoomToastEvent.USER_EXITED)
                ApiRequest().path(LiveRoomApi.apiClearUserRoomInfo(m.roomId))
                    .addParam("uid", uid)
                    .post()
                return
            }
            m.manageOperation(uid, ManageCheck(
                inRoom = true, supperAuthority = false, living = true
            ), {
                ApiRequest().path(this.inviteApi(m.roomId))
                    .addParam("uid", uid)
                    .post()
            })

        }

        fun refresh(completeCallback: () -> Unit = {}) {
            when (this.btnStatus.value) {
                MicQueueButtonStatus.IN_QUEUE -> {
                    if (this@LiveRoomViewModel.onMic) {
                        this.onInviteToMic()
                        completeCallback()
                    } else {
                        ApiRequest().path(this.refreshApi(this@LiveRoomViewModel.roomId))
                            .post(ApiRequest.Parameters(
                                clazz = RoomMicQueueResponse::class.java,
                                desc = "获取${this.desc}麦序列表"
                            ), {
                                // My position is my uid's index in the returned list. A missing
                                // list or a missing uid gives -1, and the button then resets.
                                val index = it.micQueue?.indexOf(this@LiveRoomViewModel.myUid) ?: -1
                                if (index >= 0) {
                                    this.myIndex = index
                                    this.invokeStatus()
                                } else {
                                    this.reset()
                                }
                                completeCallback()
                            })
                    }
                }
                MicQueueButtonStatus.ON_MIC -> {
                    if (this@LiveRoomViewModel.onMic) {
                        if (this@LiveRoomViewModel.sdkPublishing) {
                            this@LiveRoomViewModel.enableStream(true)
                        }
                    } else {
                        this@LiveRoomViewModel.onMicKicked(this@LiveRoomViewModel.myUid)
                    }
                    completeCallback()
                }
                MicQueueButtonStatus.COMPERE -> {
                    if (this@LiveRoomViewModel.isCompere()) {
                        ApiRequest().path(
                            this.refreshApi(this@LiveRoomViewModel.roomId)
                        )
                            .post(ApiRequest.Parameters(
                                clazz = RoomMicQueueResponse::class.java,
                                desc = "获取${this.desc}麦序列表"
                            ), {
                                this.queueLength = it.micQueue?.size ?: 0
                                this.invokeStatus()
                                completeCallback()
                            })
                    } else {
                        this@LiveRoomViewModel.onLiveStop(true)
                        this@LiveRoomViewModel.stopSdkPublishing()
                        completeCallback()
                    }
                }
                else -> {
                    completeCallback()
                }
            }
        }

        fun onNewOne(uid: Long) {
            // Counts another queued user, which matters for the compere's view, and posts
            // LiveRoomNewMicQueueEvent for other listeners.
            this.queueLength += 1
            this.invokeStatus()
            this@LiveRoomViewModel.postEvent(LiveRoomNewMicQueueEvent(uid, this.type))
        }
        fun onDecOne(uid: Long) {
            if (this.queueLength > 0) {
                this.queueLength -= 1;
                this.invokeStatus()
            } else if (this.myIndex > 0) {
                this.myIndex -= 1;
                this.invokeStatus()
            }
            this@LiveRoomViewModel.postEvent(LiveRoomDecMicQueueEvent(uid, this.type))
        }
        /**
         * Acts only when this queue held a position for me, so the other queue's button is left
         * alone.
         */
        fun onInviteToMic() {
            if (this.myIndex >= 0) {
                this.myIndex = -1
                this@LiveRoomViewModel.enableStream(true)
                this.setStatus(MicQueueButtonStatus.ON_MIC)
            }
        }
        fun onMicQueueClear() {
            // Non-compere members reset both buttons, because their queue place is gone. Everyone
            // gets the event and a toast.
            if (!this@LiveRoomViewModel.isCompere()) {
                this@LiveRoomViewModel.resetMicBtnStatus()
            }
            this@LiveRoomViewModel.postEvent(
                LiveRoomMicQueueClearEvent(
                    this.type
                )
            )
            this@LiveRoomViewModel.invokeToast(this.desc + "麦序被清空")
        }
    }

    companion object {
        /**
         * Status codes 1–12 and 21–26 arrive in PartyNoticeMsg and are matched in
         * processLiveRoomNotifyMsg. 8101, 8102, 9000, 9001 and 20001 are RoomCommandMsg types
         * carried over the SDK. SET_AS_MANAGER and REMOVE_FROM_MANAGER are used in both places.
         */
        private const val TAG = "LiveRoomViewModel"
        const val MOVE_TO_OTHER_ROOM = 8101
        /**子房间被删*/
        const val SUB_ROOM_DEL = 8102
        const val ENTER_ROOM_NOTICE_MSG = 1
        const val EXIT_ROOM_NOTICE_MSG = 2
        const val JOIN_PARTY_MSG = 3
        const val GO_OUT_PARTY_MSG = 4
        const val CLOSE_VCHAT_ROOM_MSG = 5
        const val OPEN_VCHAT_ROOM_MSG = 6
        const val GET_OUT_ROOM_NOTICE_MSG = 7
        const val GET_OUT_PARTY_MSG = 8
        const val SET_AS_MANAGER = 9
        const val REMOVE_FROM_MANAGER = 10
        const val INVITE_TO_MIC = 11
        const val BAN_CHAT = 12

        const val NEW_BOSS_MSG = 21
        const val NEW_PROVIDER_MSG = 22

        const val BOSS_QUEUE_DEC_MSG = 23
        const val PROVIDER_QUEUE_DEC_MSG = 24
        const val BOSS_QUEUE_CLEAR_MSG = 25
        const val PROVIDER_QUEUE_CLEAR_MSG = 26

        const val DEBUG_STOP_SERVICE = 20001

        const val VOLUME_WAVE = 9000 // 音量
        const val AUDIO_FILE = 9001 // 语音文件
    }

    /**
     * Tracks network and websocket connectivity separately, both assumed up at first, and acts
     * only when the combined all-connected state flips. Going down sets a blocking message, and
     * coming back sets a reconnect message and runs refreshRoomInfo. Example: the network drops
     * (block), the websocket drops (no change), the network returns (still down), the websocket
     * returns (refresh).
     */
    inner class NetworkListener {
        private val NETWORK = 1
        private val WEBSOCK = 2
        /**
         * Both start as connected, so the first disconnect event is a real flip.
         */
        private val connectivityMap = hashMapOf(NETWORK to true, WEBSOCK to true)
        private val allConnected: Boolean
            get () {
                if (this.connectivityMap.isNotEmpty()) {
                    for ((_, value) in this.connectivityMap) {
                        if (!value) {
                            return false
                        }
                    }
                }
                return true
            }

        fun register() {
            EventBus.getDefault().register(this)
        }
        fun unregister() {
            EventBus.getDefault().unregister(this)
        }

        private fun onConnectivityChange(which: Int, new_value: Boolean) {
            // The combined state is compared before and after the update, so events that do not
            // flip it are ignored.
            val old_state = this.allConnected
            this.connectivityMap[which] = new_value
            val cur_state = this.allConnected
            if (old_state != cur_state) {
                Log.d(TAG, "connectivity change from $old_state to $cur_state")
            } else {
                return
            }
            if (cur_state) {
                this@LiveRoomViewModel.blockState.value = "重新连接服务器"
                this@LiveRoomViewModel.refreshRoomInfo()
            } else {
                this@LiveRoomViewModel.blockState.value = "网络连接断开"
            }
        }

        @Subscribe
        fun onNetworkReconnected(event: NetworkReconnectEvent) {
            this.onConnectivityChange(this.NETWORK, true)
        }
        @Subscribe
        fun onNetworkDisconnect(event: NetworkDisconnectEvent) {
            this.onConnectivityChange(this.NETWORK, false)
        }
        @Subscribe
        fun onWebsockReconnected(event: WebsockReconnectEvent) {
            this.onConnectivityChange(this.WEBSOCK, true)
        }
        @Subscribe
        fun onWebsockDisconnected(event: WebsockDisconnectEvent) {
            this.onConnectivityChange(this.WEBSOCK, false)
        }
    }

    fun collectRoom(status: Int) {
        val m = this
        // On success the collect status is written into the current room info and set again so
        // observers refresh. Without loaded info nothing changes locally.
        ApiRequest().path(LiveRoomApi.apiCollectRoom(this.roomId))
            .addParam("status", status)
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java,
                desc = "收藏房间"
            ), {
                m.roomInfo.value?.let {
                    it.collectStatus = status
                    m.repository.setRoomInfo(it)
                }
            })
    }

    /**开关自己的麦克风（推流）*/
    fun switchMic() {
        // Toggles from sdkPublishing, which only turns true after the SDK confirms publishing. A
        // second tap before that sends another start request.
        this.enableStream(!this.sdkPublishing)
    }

    fun reportRoom(reasonType: Int) {
        // Sends a report for the current room with a reason code, and thanks the user once the
        // server accepts it.
        ApiRequest().path("/api2/misc/room_reporting")
            .addParam("room_id", this.roomId)
            .addParam("reason_type", reasonType)
            .post(ApiRequest.Parameters(
                clazz = BaseApiResponse::class.java,
                desc = "举报"
            ), {
                this.invokeToast("我们已收到你的举报信息~")
            })
    }
}
