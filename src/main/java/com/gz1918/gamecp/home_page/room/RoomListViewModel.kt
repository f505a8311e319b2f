/*
 * Keeps two paged room lists, recommended and collected, plus the user's own room, as LiveData for
 * the home page room tab. The fresh methods reset an offset to zero and the loaMore methods reuse
 * it. Both go through a private fetch that asks for COUNT rooms at that offset, appends to the
 * current list when the offset is past zero, and then advances the offset by COUNT. createRoom and
 * fetchMyRoom store their result through setMyRoom into ownerRoom, which enterRoom falls back on.
 * The first recommend load may also open a KTV room or post a home page tab event.
 */
package com.gz1918.gamecp.home_page.room

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.randomOrNull
import com.gz1918.gamecp.common.event.HomePageIndexEvent
import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.service.ServiceFactory

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class RoomListViewModel(application: Application) : AndroidViewModel(application) {

    val tabIndex = MutableLiveData<Int>()

    val collectRoomList = MutableLiveData<List<BaseModel>>()
    val recommendRoomList = MutableLiveData<List<BaseModel>>()
    /**
     * True when the last page came back full with COUNT items; a shorter page sets it false.
     */
    var collectHashMore = MutableLiveData<Boolean>()
    var recommendHashMore = MutableLiveData<Boolean>()
    val ownerRoom = MutableLiveData<Room?>()

    init {
        // Placeholder item shown until the first request completes
        collectRoomList.value = listOf(EmptyModel(null, 1))
        recommendRoomList.value = listOf(EmptyModel(null, 1))
    }

    fun setMyRoom(room: Room) {
        ownerRoom.value = room
    }
    /**
     * Offset for the next recommend request: freshRecommendRooms zeroes it and each success adds
     * COUNT, giving 0, 20, 40. A failure leaves it unchanged, so the same page is asked for again.
     */
    private var recommendRoomOffset: Int = 0
    private fun fetchRecommendRooms(onSuccess: () -> Unit, onFailed: () -> Unit) {
        // The start time is recorded only until the first response or failure, and the one-second
        // check in the success path compares against it.
        if (!xiaoMiDeal) xiaoMiDealTime = System.currentTimeMillis()
        ApiRequest()
            .path(PATH_RECOMMEND)
            .addParam("count", COUNT)
            .addParam("offset", recommendRoomOffset)
            .get(
                ApiRequest.Parameters(
                    RoomListResponse::class.java,
                    desc="获取房间列表",
                    onFailed = {
                        if (recommendRoomOffset == 0) {
                            // Only a failed first page swaps the list for the type-2 EmptyModel; a
                            // failed later page keeps the rows already shown.
                            recommendRoomList.value =
                                listOf(EmptyModel(null, 2))
                        }
                        onFailed()
                        if (!xiaoMiDeal) {
                            // Latching on failure too means the auto-entry in the success path
                            // never runs after a failed first attempt.
                            xiaoMiDeal = true
                        }
                    }
                ),
                {
                    // hasMore is judged on this page alone, before appending: 20 rooms gives true,
                    // 7 gives false.
                    var listData: List<BaseModel> = it.rooms ?: emptyList()
                    val hasMore = listData.size == COUNT
                    if (recommendRoomOffset > 0) {
                        // The !! relies on init having set a value that is never cleared.
                        val newData = recommendRoomList.value!!.toMutableList()
                        newData.addAll(listData)
                        listData = newData
                    }
                    recommendHashMore.value = hasMore
                    // An empty first page becomes one default EmptyModel; an empty later page
                    // leaves listData as the old list, so no rows are lost.
                    if (listData.isEmpty() && recommendRoomOffset == 0) {
                        listData = listOf(EmptyModel(null))
                    }
                    recommendRoomOffset += COUNT
                    if (listData.isNotEmpty()) {
                        recommendRoomList.value = listData
                    }
                    onSuccess()
                    // On the first load arriving within a second, open a random KTV room,
                    // or switch the home page tab if there is none
                    if (!xiaoMiDeal) {
                        xiaoMiDeal = true
                        // Auto-entry happens only if this first success arrives within 1000 ms of
                        // the recorded start time.
                        if (System.currentTimeMillis() - xiaoMiDealTime < 1000) {
                            (recommendRoomList.value)?.let { rooms ->
                                rooms.filter { item ->
                                    item is Room && item.category == RoomType.KTV.id
                                }.randomOrNull()?.let { room ->
                                    this.enterRoom(CPApplication.INSTANCE!!, room as Room)
                                    // Returning from the lambda skips the tab event, so a KTV room
                                    // is either entered or the tab is switched, never both.
                                    return@get
                                }
                            }

                            // Reached when the list holds no KTV room, including when it holds
                            // only an EmptyModel.
                            EventBus.getDefault().post(HomePageIndexEvent(1))
                        }
                    }
                })
    }

    private var collectRoomOffset: Int = 0
    /**
     * Becomes true after the first recommend response or failure, so the auto-entry check runs at
     * most once for this ViewModel.
     */
    private var xiaoMiDeal = false
    private var xiaoMiDealTime = 0L
    /**
     * Uses the same paging rules as fetchRecommendRooms, applied to the collect list and offset,
     * but without the one-shot auto-entry.
     */
    private fun fetchCollectRooms(onSuccess: () -> Unit, onFailed: () -> Unit) {
        ApiRequest()
            .path(PATH_COLLECT)
            .addParam("count", COUNT)
            .addParam("offset", collectRoomOffset)
            .get(
                ApiRequest.Parameters(
                    RoomListResponse::class.java,
                    desc="获取房间列表",
                    onFailed = {
                        if (collectRoomOffset == 0) {
                            collectRoomList.value =
                                listOf(EmptyModel(null, 2))
                        }
                        onFailed()
                    }
                ),
                {
                    var listData: List<BaseModel> = it.rooms ?: emptyList()
                    val hasMore = listData.size == COUNT
                    if (collectRoomOffset > 0) {
                        val newData = collectRoomList.value!!.toMutableList()
                        newData.addAll(listData)
                        listData = newData
                    }
                    collectHashMore.value = hasMore
                    if (listData.isEmpty() && collectRoomOffset == 0) {
                        listData = listOf(EmptyModel(null))
                    }
                    collectRoomOffset += COUNT
                    if (listData.isNotEmpty()) {
                        collectRoomList.value = listData
                    }
                    onSuccess()
                })
    }

    fun freshRecommendRooms(onSuccess: () -> Unit, onFailed: () -> Unit) {
        recommendRoomOffset = 0
        fetchRecommendRooms(onSuccess, onFailed)
    }

    /**
     * There is no reset here, so this fetches the page at the current offset; called before any
     * fresh call, it starts at 0.
     */
    fun loaMoreRecommendRooms(onSuccess: () -> Unit, onFailed: () -> Unit) {
        fetchRecommendRooms(onSuccess, onFailed)
    }

    fun freshCollectRooms(onSuccess: () -> Unit, onFailed: () -> Unit) {
        collectRoomOffset = 0
        fetchCollectRooms(onSuccess, onFailed)
    }

    fun loaMoreCollectRooms(onSuccess: () -> Unit, onFailed: () -> Unit) {
        fetchCollectRooms(onSuccess, onFailed)
    }

    /**
     * handleInvalid receives the server code of an invalid response, and returning true suppresses
     * the default handling. onSuccess runs on any valid response, even when rooms is empty and
     * ownerRoom stays unchanged.
     */
    fun createRoom(onSuccess: () -> Unit, handleInvalid: ((code: Int) -> Boolean)? = null) {
        val myInfo = ServiceFactory.accountService.getMyUserInfo()
        ApiRequest()
            .path("/api2/media/vchat_room/create")
            .addParam("room_name", myInfo.u_base_info.nick + " 的房间")
            .addParam("icon", myInfo.u_base_info.head_img)
            .addParam("icon", myInfo.u_base_info.head_img)
            .post(object : ApiCallback<createRoomResponse> {
                // Timeouts and failures fall through to the ApiCallback defaults, and onSuccess is
                // not called for them.
                override fun onTimeout() {
                    super.onTimeout()
                }

                override fun onFailure(call: Call, e: Exception) {
                    super.onFailure(call, e)
                }

                override fun onInvalidResponse(
                    call: Call,
                    code: Int,
                    msg: String,
                    subMsg: String?
                ) {
                    if (handleInvalid == null || !handleInvalid(code)) {
                        super.onInvalidResponse(call, code, msg, subMsg)
                    }
                }

                override fun onResponse(response: createRoomResponse) {
                    if (response.rooms.isNotEmpty()) {
                        this@RoomListViewModel.setMyRoom(response.rooms[0])
                    }
                    onSuccess()
                }

                override fun desc(): String {
                    return "创建房间"
                }
            }, createRoomResponse::class.java)

    }

    /**
     * With no room passed it uses ownerRoom, which must already be set by setMyRoom, createRoom or
     * fetchMyRoom, or the !! throws.
     */
    fun enterRoom(context: Context, room: Room? = null) {
        (room ?: this.ownerRoom.value!!).let {
            LiveRoomActivity.startActivity(
                context,
                it.room_id.toString(),
                it.roomType
            )
        }
    }

    /**
     * ownerRoom is left untouched when rooms is null or empty, and the caller gets no success or
     * failure callback.
     */
    fun fetchMyRoom() {
        ApiRequest()
            .path("/api2/media/my_room/get")
            .get(ApiRequest.Parameters(
                OnweRoomResponse::class.java,
                desc="修改房间",
            ), { it: OnweRoomResponse ->
                it.rooms?.run {
                    if (this.isNotEmpty()) this@RoomListViewModel.setMyRoom(this[0])
                }
            })
    }

    companion object {
        private const val PATH_RECOMMEND = "/api2/media/vchat_room/rooms"
        private const val PATH_COLLECT = "/api2/media/collect/room/list"
        /**
         * Page size for both lists; a page with exactly this many rooms is taken to mean more may
         * remain.
         */
        private const val COUNT = 20

    }
}
