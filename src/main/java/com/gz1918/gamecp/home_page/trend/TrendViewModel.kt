/*
 * Holds the home page's trend feed: a paged list of moments, one moment shown in detail, and the
 * list positions of items that were deleted or liked. fetchTrends pages through the server with a
 * cursor kept in fetchLastId, and the loading and generation fields keep overlapping and stale
 * replies from touching the list. Like, unlike and delete calls update LiveData only after the
 * server replies. Detail-view likes and deletions are posted on EventBus and handled by the
 * subscribers below, which patch the moments list. The instance registers with EventBus in init
 * and unregisters in onCleared.
 */
package com.gz1918.gamecp.home_page.trend

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.gz1918.gamecp.common.net.http_api.ApiCallback
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

import kotlinx.coroutines.CoroutineScope

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TrendViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Stays true while a page request is in flight. fetchTrends returns at once while it is set,
     * so a second load is dropped rather than queued.
     */
    private var loading = false
    private val TAG = "TrendViewModel"
    private val count = 20
    private var offset = 0
    /**
     * Counts refreshes. Each request captures it, and a reply whose captured value no longer
     * matches was overtaken by freshTrends. Such a reply neither changes the list nor clears a
     * loading flag that now belongs to the newer request.
     */
    private var generation = 0
    lateinit var scope: CoroutineScope

    // 动态内容
    var singleTrend = MutableLiveData<Moment>()

    /**
     * Index the deleted moment had before onTrendDeleted removed it from moments.
     */
    val deletePosition = MutableLiveData<Int> ()
    /**
     * Index of the moment whose like state onTrendLike just changed.
     */
    val likePosition = MutableLiveData<Int> ()

    val moments = MutableLiveData<List<Moment>>()


    init {
        // 注册观察者
        EventBus.getDefault().register(this)
        // Starts as an empty list rather than null, so the append branch's moments.value!! and the
        // subscribers' list copies always have a list to work from.
        moments.value = listOf()
    }

    override fun onCleared() {
        // EventBus holds a reference to every registered subscriber, so this keeps events from
        // reaching a cleared view model.
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    /**
     * Paging cursor. An empty value means the next fetch loads the first page. After each
     * non-empty page it takes the reply's lastId, unless that lastId is empty.
     */
    var fetchLastId = ""

    /**
     * fetchLastId 为空时加载第一页，否则把新数据追加到已有列表后面
     */
    private fun fetchTrends(onSuccess: () -> Unit, onFail: () -> Unit, onEmpty: () -> Unit = {}) {
        if (loading) return
        loading = true
        // The generation at send time, compared in both callbacks to tell a current reply from a
        // stale one.
        val gen = generation
        // Each page asks for 10 moments.
        ApiRequest()
            .path("/api2/moments/index")
            .addParam("count", 10)
            .addParam("last_id", fetchLastId)
            .get(
                ApiRequest.Parameters(
                    TrendsResponse::class.java,
                    false,
                    "获取动态列表",
                    onFailed = {
                        if (gen == generation) loading = false
                        onFail()
                    }
                ),
                onResponse = { resp ->
                    if (gen != generation) {
                        // A reply overtaken by a refresh leaves the list and the cursor alone.
                    } else if (resp.momentInfo == null || resp.momentInfo.isEmpty()) {
                        // After onEmpty, the code below still clears loading and calls onSuccess,
                        // so callers get both callbacks for an empty page.
                        onEmpty()
                    } else {
                        // 根据图片或视频确定展示类型和封面
                        for (moment in resp.momentInfo) {
                            // Type 0 means no media and 1 means images. Type 2 means video, set
                            // only when both the cover and video URLs are non-empty. For example,
                            // a moment with 3 images and a video gets type 1, cover img[0] and
                            // imgCount 3, and its video is ignored.
                            var type = 0
                            var cover = ""
                            var imgCount = 0
                            if (moment.img.isNotEmpty()) {
                                type = 1
                                cover = moment.img[0]
                                imgCount = moment.img.size
                            } else if (moment.video != null && moment.video.coverUrl.isNotEmpty() && moment.video.videoUrl.isNotEmpty()) {
                                type = 2
                                cover = moment.video.coverUrl
                            }
                            moment.type = type
                            moment.cover = cover
                            moment.imgCount = imgCount
                        }

                        // An empty cursor means this reply is the first page, so it replaces the
                        // list. Later pages are appended to a copy, and the copy is assigned back
                        // so observers see a new value.
                        if (fetchLastId.isEmpty()) {
                            moments.value = resp.momentInfo
                        } else {
                            moments.value!!.toMutableList().also {
                                it.addAll(resp.momentInfo)
                                moments.value = it
                            }
                        }

                        // For example, if the cursor is "a" and the reply's lastId is empty, the
                        // cursor stays "a", so the next fetch asks for the same position again.
                        fetchLastId = if (resp.lastId.isEmpty()) fetchLastId else resp.lastId

                    }

                    if (gen == generation) loading = false

                    onSuccess()
                }
            )
    }

    fun fetchMoreTrends(onSuccess: () -> Unit, onFail: () -> Unit, onEmpty: () -> Unit) {
        fetchTrends(onSuccess, onFail, onEmpty)
    }

    /**
     * Clearing loading lets a refresh start even while an older load is in flight, and the
     * generation bump turns that older reply into a no-op.
     */
    fun freshTrends(onSuccess: () -> Unit, onFail: () -> Unit) {
        fetchLastId = ""
        generation++
        loading = false
        fetchTrends(onSuccess, onFail)
    }

    // 根据动态ID获取单个动态
    fun getTrendById(id: String, handleInvalid: ((Int) -> Boolean)? = null) {
        // The result lands in singleTrend. If handleInvalid returns true, the caller has handled
        // the error code; otherwise the ApiCallback default handling runs.
        ApiRequest()
            .path("/api2/moments/one")
            .addParam("moment_id", id)
            .get(object : ApiCallback<SingleTrendResponse> {
                override fun onResponse(response: SingleTrendResponse) {
                    singleTrend.value = response.momentInfo
                    println("resp-------$response")
                }

                override fun onInvalidResponse(
                    call: Call,
                    errorCode: Int,
                    errorMsg: String,
                    errorDetailMsg: String?
                ) {
                    // A null handler and a handler returning false both fall through to the
                    // default handling.
                    if (handleInvalid?.invoke(errorCode) != true) {
                        super.onInvalidResponse(call, errorCode, errorMsg, errorDetailMsg)
                    }
                }
            }, SingleTrendResponse::class.java)
    }

    // 点赞和取消点赞
    private fun like(trend: Moment, onSuccess: () -> Unit) {
        // The moment id is sent as both moment_id and like_id.
        ApiRequest()
            .path("/api2/moments/like")
            .addParam("moment_id", trend._id)
            .addParam("like_id", trend._id)
            .addParam("uid", trend.user_info.uid)
            .addParam("style", 0)
            .PUT(
                ApiRequest.Parameters(
                    BaseApiResponse::class.java,
                    false,
                    "动态点赞"
                ),
                onResponse = { onSuccess() }
            )
    }

    private fun unlike(trend: Moment, onSuccess: () -> Unit) {
        ApiRequest()
            .path("/api2/moments/cancel/like")
            .addParam("like_id", trend._id)
            .addParam("style", 0)
            .PUT(
                ApiRequest.Parameters(
                    BaseApiResponse::class.java,
                    false,
                    "动态取消点赞"
                ),
                onResponse = { onSuccess() }
            )
    }

    /**
     * Chooses unlike or like from the current if_like. The moment object changes only after the
     * server confirms, and then onSuccess lets the caller redraw that row. No event is posted
     * here.
     */
    fun praiseFromIndex(trend: Moment, onSuccess: () -> Unit) {
        if (trend.if_like) {
            unlike(trend) {
                trend.if_like = false
                trend.likes -= 1
                onSuccess()
            }
        } else {
            like(trend) {
                trend.if_like = true
                trend.likes += 1
                onSuccess()
            }
        }

    }

    /**
     * Does nothing until singleTrend holds a moment.
     */
    fun likeCurrenTrend() {
        singleTrend.value?.also {
            var type = 0
            var cover = ""
            var imgCount = 0
            if (it.img.isNotEmpty()) {
                type = 1
                cover = it.img[0]
                imgCount = it.img.size
            } else if (it.video.coverUrl.isNotEmpty() && it.video.videoUrl.isNotEmpty()) {
                type = 2
                cover = it.video.coverUrl
            }
            praiseFromDetail(it)
        }
    }

    /**
     * The if_like flag is flipped before the request is sent, while likes changes only after the
     * server confirms. Assigning singleTrend its own object back is what notifies its observers.
     */
    private fun praiseFromDetail(trend: Moment) {
        if (trend.if_like) {
            trend.if_like = false
            unlike(trend) {
                trend.if_like = false
                singleTrend.value = singleTrend.value!!
                    .apply {
                        if_like = false
                        likes -= 1
                    }
                // The event lets onTrendLike update the matching item in the moments list.
                EventBus.getDefault().post(TrendLikeEvent(
                    singleTrend.value!!._id,
                    false
                ))
            }
        } else {
            trend.if_like = true
            like(trend) {
                trend.if_like = true
                singleTrend.value = singleTrend.value!!.apply {
                    if_like = true
                    likes += 1
                }
                EventBus.getDefault().post(TrendLikeEvent(
                    singleTrend.value!!._id,
                    true
                ))
            }
        }
    }

    // 删除动态
    fun deleteTrendById(id: String,toUid: String, cb: () -> Unit) {
        // The deletion event is posted only on a successful response.
        ApiRequest()
            .path("/api2/moments/delete")
            .addParam("moment_id", id)
            .addParam("to_uid", toUid)
            .post(object : ApiCallback<BaseApiResponse> {
                // cb runs before the event removes the moment from the moments list.
                override fun onResponse(response: BaseApiResponse) {
                    cb()
                    EventBus.getDefault().post(TrendDeletedEvent(id))
                }
            }, BaseApiResponse::class.java)
    }


    // 监听删除事件
    @Subscribe
    // 处理 回调事件 发送给观察者 Fragment ，刷新动态
    fun onTrendDeleted(event: TrendDeletedEvent) {
        // 去更新数据
        val list = moments.value?.toMutableList() ?: return

        if (list.size == 0) {
            return
        }
        // Filtering builds the new list, and the scan below uses the untouched copy to find the
        // old index. For example, deleting b from [a, b, c] leaves moments as [a, c] and sets
        // deletePosition to 1.
        moments.value = list.filter { it._id != event.id }
        list.withIndex().forEach {
            if (it.value._id == event.id) {
                deletePosition.value = it.index
            }
        }

    }

    @Subscribe
    fun onTrendLike(event: TrendLikeEvent) {
        val list = moments.value?.toMutableList() ?: return

        if (list.size == 0) {
            return
        }
        // For example, an event with isLike true for a moment that has 4 likes marks it liked and
        // raises its count to 5.
        list.withIndex().forEach {
            if (it.value._id == event.id) {
                // Items are changed in place, and moments is reassigned afterwards so observers
                // are notified.
                likePosition.value = it.index
                it.value.if_like = event.isLike
                if (event.isLike) {
                    it.value.likes += 1
                } else {
                    it.value.likes -= 1
                }
            }
        }
        moments.value = list


    }

}
