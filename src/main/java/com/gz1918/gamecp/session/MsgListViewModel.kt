package com.gz1918.gamecp.session

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.gz1918.gamecp.Common
import com.gz1918.gamecp.Msg
import com.gz1918.gamecp.audio_room.live_room.LiveRoomService
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.getProtoMessageJsonString
import com.gz1918.gamecp.common.playAlert
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.order.DispatchOrderResponse
import com.gz1918.gamecp.order.DispatchSettingActivity
import com.gz1918.gamecp.order.OrderMsgUnreadCountResponse
import com.gz1918.gamecp.order.OrderMsgViewModel
import com.gz1918.gamecp.order.OrderMsgsResponse
import com.gz1918.gamecp.service.ServiceFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * This is compared as a string against peer_info.uid to mark system sessions.
 */
const val SYSTEM_UID = "101"
const val LAST_DISPATCH_KEY = "LAST_DISPATCH_KEY"

/**
 * The message tab's data: the session list, its unread counts and the counts of the head rows
 * (order, dispatch, dynamic). One instance is shared through [shared]; the pushes it takes arrive
 * on EventBus while it lives.
 */
class MsgListViewModel {
    private val TAG = "MsgListViewModel"

    private val batchCount = 20

    val sessionList = MutableLiveData<List<SessionInfo>>()
    val sessionListLoadState = MutableLiveData<ListLoadState>()

    val newDispatch = MutableLiveData<Boolean>()
    val orderCount = MutableLiveData<Int>()
    val orderContent = MutableLiveData<CharSequence>()
    val newCommentCount = MutableLiveData<Int>()
    val newLikeCount = MutableLiveData<Int>()
    val dynamicContent = MutableLiveData<CharSequence>()

    /**
     * Everything unread on the tab; a negative value asks for a red dot only (a new dispatch order
     * and nothing else).
     */
    val allUnreadCount = MutableLiveData<Int>()

    // official sessions stay on top; normal ones follow and are paged by their count
    private var officialSessions = listOf<SessionInfo>()
    private var normalSessions = listOf<SessionInfo>()
    private var newFansCount = 0
    private var lastDispatchId: String? = null

    val imUnreadCount: Int
        get() = (officialSessions + normalSessions).sumOf { it.unread_count }

    init {
        allUnreadCount.value = 0
        EventBus.getDefault().register(this)
    }

    fun fetchAll() {
        refreshMsgList()
        fetchMomentNewCount()
        checkNewOrder()
        fetchOrderCount()
    }

    // -------------------------------------- sessions ---------------------------------------//

    fun refreshMsgList() {
        sessionListLoadState.value = ListLoadState.LOADING
        ApiRequest().path("/api2/im_v2/user/sessions/official")
            .get(ApiRequest.Parameters(OfficalSessionReponse::class.java, desc = "获取官方会话",
                onFailed = { fetchSessions(0, ListLoadState.FINISH_REFRESH) })) { response ->
                officialSessions = response.infos?.map {
                    SessionInfo(it.peer_info, 0, null, it.unread_count, 0)
                } ?: emptyList()
                officialSessions.forEach { fetchOfficialLastMessage(it.peer_info.uid) }
                fetchSessions(0, ListLoadState.FINISH_REFRESH)
            }
    }

    fun loadMoreMsgList() {
        sessionListLoadState.value = ListLoadState.LOADING
        fetchSessions(normalSessions.size, ListLoadState.FINISH_LOAD_MORE)
    }

    private fun fetchSessions(offset: Int, finishState: ListLoadState) {
        ApiRequest().path("/api2/im_v2/user/sessions")
            .addParam("offset", offset)
            .addParam("count", batchCount)
            .get(ApiRequest.Parameters(SessionBaseResponse::class.java, desc = "获取会话列表",
                onFailed = { sessionListLoadState.value = finishState })) { response ->
                val officialUids = officialSessions.map { it.peer_info.uid }
                val page = (response.infos ?: emptyList()).filter { it.peer_info.uid !in officialUids }
                normalSessions = if (offset == 0) page else normalSessions + page
                publishSessions()
                sessionListLoadState.value = finishState
            }
    }

    private fun fetchOfficialLastMessage(uid: String) {
        ApiRequest().path("/api2/im_v2/user/messages")
            .addParam("from_uid", uid)
            .addParam("last_id", "")
            .addParam("count", 1)
            .get(ApiRequest.Parameters(MessagesResponse::class.java, desc = "获取官方消息")) { response ->
                val last = response.im_msgs?.firstOrNull() ?: return@get
                val imMsg = ImMsg(last.from, last.to ?: last.from, last.type, last.content, last.date,
                    last.read_status.toString(), last.msg_id)
                officialSessions = officialSessions.map {
                    if (it.peer_info.uid == uid) it.copy(last_date = last.date, last_immsg = imMsg) else it
                }
                publishSessions()
            }
    }

    private fun publishSessions() {
        sessionList.value = officialSessions + normalSessions
        updateAllUnreadCount()
    }

    /**
     * index counts the list as the adapter holds it, official sessions first.
     */
    fun deleteSessionItem(index: Int) {
        val all = officialSessions + normalSessions
        if (index !in all.indices) return
        val session = all[index]
        ApiRequest().path("/api2/im_v2/users/${session.peer_info.uid}/session/delete")
            .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "删除会话")) {
                officialSessions = officialSessions.filter { it !== session }
                normalSessions = normalSessions.filter { it !== session }
                publishSessions()
            }
    }

    fun clearUnreadCount(peerUid: String) {
        ApiRequest().path("/api2/im_v2/users/$peerUid/session/status")
            .addParam("status", 1)
            .PUT()
        officialSessions = officialSessions.map { if (it.peer_info.uid == peerUid) it.copy(unread_count = 0) else it }
        normalSessions = normalSessions.map { if (it.peer_info.uid == peerUid) it.copy(unread_count = 0) else it }
        publishSessions()
    }

    fun clearAllUnReadCount(callback: () -> Unit) {
        ApiRequest().path("/api2/im_v2/user/sessions/read_all")
            .PUT(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "清除未读消息",
                onFailed = callback)) {
                lastDispatchId?.let { clearNewOrder(it) }
                callback()
            }
    }

    // -------------------------------------- orders ---------------------------------------//

    fun fetchOrderCount() {
        ApiRequest().path("/api2/finance/order/msg/unread")
            .get(ApiRequest.Parameters(OrderMsgUnreadCountResponse::class.java, desc = "获取订单消息数")) { response ->
                orderCount.value = response.count
                updateAllUnreadCount()
            }
        ApiRequest().path(OrderMsgViewModel.order_msg_list)
            .addParam("offset", 0)
            .addParam("count", 1)
            .get(ApiRequest.Parameters(OrderMsgsResponse::class.java, desc = "获取订单消息")) { response ->
                val myUid = ServiceFactory.accountService.getMyUid() ?: return@get
                orderContent.value = response.order_msgs?.firstOrNull()?.orderStatusContent(myUid)
            }
    }

    fun clearNewOrderCount() {
        ApiRequest().path("/api2/finance/order/msg/read").PUT()
        orderCount.value = 0
        updateAllUnreadCount()
    }

    /**
     * onNew runs when the latest dispatch order differs from the one known before.
     */
    fun checkNewOrder(onNew: (() -> Unit)? = null) {
        val known = lastDispatchId
        ApiRequest().path("/api2/media/send_order")
            .addParam("offset", 0)
            .addParam("count", 1)
            .get(ApiRequest.Parameters(DispatchOrderResponse::class.java, desc = "获取派单")) { response ->
                val latest = response.order_infos?.firstOrNull() ?: return@get
                lastDispatchId = latest.send_order_id
                if (latest.send_order_id != known) onNew?.invoke()
                val seen = ServiceFactory.accountService.getUserSharedPreferences()
                    .getString(LAST_DISPATCH_KEY, null)
                newDispatch.value = latest.send_order_id != seen
                updateAllUnreadCount()
            }
    }

    /**
     * Marks the dispatch orders up to sendOrderId as seen.
     */
    fun clearNewOrder(sendOrderId: String) {
        ServiceFactory.accountService.getUserSharedPreferences().edit()
            .putString(LAST_DISPATCH_KEY, sendOrderId)
            .apply()
        newDispatch.value = false
        updateAllUnreadCount()
    }

    // -------------------------------------- moments ---------------------------------------//

    fun fetchMomentNewCount() {
        ApiRequest().path("/api2/moments/notice/new_count")
            .get(ApiRequest.Parameters(MomentNewCountResponse::class.java, desc = "获取动态消息数")) { response ->
                newCommentCount.value = response.comment_count
                newLikeCount.value = response.like_count
                updateDynamicContent()
            }
        ApiRequest().path("/api2/friend/like/fans/new")
            .get(ApiRequest.Parameters(NewFansCountResponse::class.java, desc = "获取新玩伴数")) { response ->
                newFansCount = response.count
                updateAllUnreadCount()
            }
    }

    fun clearNewCommentCount() {
        ApiRequest().path("/api2/moments/notice/read")
            .addParam("type", "[1,2]")
            .PUT()
        newCommentCount.value = 0
        updateDynamicContent()
    }

    fun clearNewLikeCount() {
        ApiRequest().path("/api2/moments/notice/read")
            .addParam("type", "[0,3]")
            .PUT()
        newLikeCount.value = 0
        updateDynamicContent()
    }

    private fun updateDynamicContent() {
        val count = (newCommentCount.value ?: 0) + (newLikeCount.value ?: 0)
        dynamicContent.value = if (count > 0) "你有${count}条新的动态消息" else "点击查看动态消息"
        updateAllUnreadCount()
    }

    private fun updateAllUnreadCount() {
        val count = imUnreadCount + (orderCount.value ?: 0) + (newCommentCount.value ?: 0) +
                (newLikeCount.value ?: 0) + newFansCount
        allUnreadCount.value = if (count == 0 && newDispatch.value == true) -1 else count
    }

    // -------------------------------------- pushes ---------------------------------------//

    @Subscribe
    fun onNewImMsg(msg: Common.ImMsg) {
        val imMsg = Gson().fromJson(getProtoMessageJsonString(msg), ImMsg::class.java)
        val fromUid = imMsg.from.uid
        if (fromUid == ServiceFactory.accountService.getMyUid()?.toString()) return
        Log.d(TAG, "new im msg from $fromUid")
        playAlert { true }

        val official = officialSessions.firstOrNull { it.peer_info.uid == fromUid }
        val normal = normalSessions.firstOrNull { it.peer_info.uid == fromUid }
        when {
            official != null -> officialSessions = officialSessions.map {
                if (it === official) it.copy(last_date = imMsg.date, last_immsg = imMsg, unread_count = it.unread_count + 1) else it
            }
            normal != null -> normalSessions = listOf(normal.copy(last_date = imMsg.date, last_immsg = imMsg,
                unread_count = normal.unread_count + 1)) + normalSessions.filter { it !== normal }
            else -> {
                refreshMsgList()
                return
            }
        }
        publishSessions()
    }

    /**
     * A new dispatch order (status 3) alerts unless muted, and inside a live room only when the
     * dispatch settings receive it there.
     */
    @Subscribe
    fun onSendOrderMsg(msg: Msg.SendOrderMsg) {
        if (msg.status != 3) return
        checkNewOrder {
            playAlert {
                !DispatchSettingActivity.isMute() &&
                        (LiveRoomService.instance == null || DispatchSettingActivity.isReceiveInRoom())
            }
        }
    }

    @Subscribe
    fun onOrderMsg(msg: Msg.OrderNoticeMsg) {
        Log.d(TAG, "order notice")
        fetchOrderCount()
    }

    @Subscribe
    fun onMomentNoticeMsg(msg: Msg.MomentNoticeMsg) {
        Log.d(TAG, "moment notice ${msg.type}")
        when (msg.type) {
            0, 3 -> newLikeCount.value = (newLikeCount.value ?: 0) + 1
            1, 2 -> newCommentCount.value = (newCommentCount.value ?: 0) + 1
            else -> {
                fetchMomentNewCount()
                return
            }
        }
        updateDynamicContent()
    }

    companion object {
        private var instance: MsgListViewModel? = null

        val shared: MsgListViewModel
            get() = instance ?: MsgListViewModel().also { instance = it }

        /**
         * The next use of shared starts a fresh instance.
         */
        fun destroyInstance() {
            instance?.let { EventBus.getDefault().unregister(it) }
            instance = null
        }
    }
}
