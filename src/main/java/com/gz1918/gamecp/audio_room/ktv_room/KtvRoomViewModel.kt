/*
 * Runs a KTV room on top of the live-room view model: it tracks at most one current singer, counts
 * down that singer's remaining time, and runs two free props (flower and egg) for gifting the
 * singer. Singer state comes from the enter-room response, periodic refresh, party notices with
 * status 27 or 28, and SingerTimeChange events. All of these go through onStartSing/onStopSing and
 * KtvRepository.changeSingTime, whose one-second Handler tick posts KtvSingTimeEvent on EventBus.
 * Each PropProxy copies server counts into LiveData and runs a countdown that requests a new prop
 * when it ends. leaveRoom stops the prop timers, and releaseRes clears the singer state.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.content.Context
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.gz1918.gamecp.Msg
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.audio_room.live_room.EnterRoomResponse
import com.gz1918.gamecp.audio_room.live_room.LiveRoomStreamingEvent
import com.gz1918.gamecp.audio_room.live_room.LiveRoomViewModel
import com.gz1918.gamecp.audio_room.live_room.RoomMessage
import com.gz1918.gamecp.audio_room.live_room.SystemMessage
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.TimerTaskArg
import com.gz1918.gamecp.common.commonTimerTask
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.service.app_config.GiftItem
import com.gz1918.gamecp.service.user.UserBaseInfo
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class KtvRoomViewModel(context: Context) : LiveRoomViewModel(context) {
    override val roomType: RoomType = RoomType.KTV
    private val ktvRepository = KtvRepository()

    init {
        providerQueueProxy.visible = true
    }

    // ==================== hold sing
    fun isSinging(uid: Long): Boolean? {
        // Returns three states: true when uid is the current singer, false when nobody sings and
        // uid holds a mic site, and null otherwise, including when someone else is singing.
        return if (ktvRepository.singingUser == uid) {
            true
        } else if (ktvRepository.singingUser == null && repository.getMicSite(uid) != null) {
            false
        } else {
            null
        }
    }

    fun startSing(uid: Long) {
        // This guard only checks local state; the toast says another user is singing.
        if (ktvRepository.singingUser != null) {
            invokeToast("其他用户正在演唱")
            return
        }
        // The callback is empty, so local state changes only when the start notice (status 27) or
        // a refresh reports the singer.
        ApiRequest().path(KtvApi.apiStartSing(roomId))
                .addParam("uid", uid)
                .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "开始演唱")) {}
    }

    /**
     * There is no local guard; singer state is cleared only when the finish notice or a refresh
     * reports it.
     */
    fun stopSing(uid: Long) {
        ApiRequest().path(KtvApi.apiStopSing(roomId))
                .addParam("uid", uid)
                .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "结束演唱")) {}
    }

    private fun onStartSing(uid: Long) {
        Log.d(TAG, "$uid starting sing")
        // A uid without a mic site is not recorded as singer, but the guide callback below still
        // fires. super.enableStream is used because this class's override refuses non-compere
        // users.
        repository.getMicSite(uid)?.let {
            ktvRepository.onStartSing(uid, it)
            if (uid == myUid) {
                super.enableStream(true)
            }
        }
        guideCallback?.onGuideProp()
    }

    private fun onStopSing(uid: Long) {
        // Stop requests for anyone but the current singer are ignored, so a late or duplicate stop
        // cannot clear a different singer.
        if (uid == ktvRepository.singingUser) {
            Log.d(TAG, "$uid stop sing")
            ktvRepository.onStopSing(uid)
            if (uid == myUid) {
                super.enableStream(false)
            }
        }
    }

    var guideCallback: KtvGuideView.Callback? = null

    /**
     * Returns false without touching the stream when isCompere() is false; the singing path calls
     * super directly to get past this check.
     */
    override fun enableStream(enable: Boolean) = if (isCompere()) super.enableStream(enable) else false

    /**
     * Reconciles with the server: if the local singer differs from the server's, it is stopped
     * first, then the server's singer is started and its times, given in seconds, are reset in
     * milliseconds.
     */
    override fun moreRefreshInfo() {
        super.moreRefreshInfo()
        ApiRequest().path(KtvApi.apiSingerState(roomId))
                .get(ApiRequest.Parameters(KtvApi.SingerStateResponse::class.java, desc = "获取演唱状态")) {
                    val singerState = parseSinger(it.singerState)
                    ktvRepository.singingUser?.let { uid ->
                        if (uid != singerState?.key) {
                            //已结束演唱
                            onStopSing(uid)
                        }
                    }
                    singerState?.let { entry ->
                        onStartSing(entry.key)
                        ktvRepository.changeSingTime(
                                entry.value.time * 1000,
                                entry.value.singTime * 1000)
                    }
                }
    }

    /**
     * Keeps only the last entry iterated, so a null or empty map gives null; with entries 5→a then
     * 9→b it returns 9→b, following the map's iteration order.
     */
    private fun parseSinger(singerState: Map<Long, KtvApi.SingerStateData>?): Map.Entry<Long, KtvApi.SingerStateData>? {
        var entry: Map.Entry<Long, KtvApi.SingerStateData>? = null
        singerState?.apply {
            for (e in this) {
                //只取最后的结果
                entry = e
            }
        }
        return entry
    }

    /**
     * Handles statuses 27 and 28 only when the base class did not. Each one updates singer state
     * and then posts a system message with the coloured nick: sang a song for everyone, or singing
     * has ended with thanks.
     */
    override fun processLiveRoomNotifyMsg(msg: Msg.PartyNoticeMsg): Boolean {
        var handled = super.processLiveRoomNotifyMsg(msg)
        if (!handled) {
            val uid = msg.uid
            when (msg.status) {
                SINGER_START_SING_MSG -> {
                    onStartSing(uid)
                    operationAfterQueryUserInfo(uid) { userBaseInfo ->
                        addRoomMsg(
                                SystemMessage().apply {
                                    from = userBaseInfo.u_base_info.uid
                                    content = RoomMessage.colorContent(
                                            "${userBaseInfo.u_base_info.nick} 为大家献歌一首，荧光棒挥起来！",
                                            userBaseInfo.u_base_info.nick,
                                            R.color.color_room_msg_nick)
                                }
                        )
                    }
                }
                SINGER_FINISH_SING_MSG -> {
                    onStopSing(uid)
                    operationAfterQueryUserInfo(uid) { userBaseInfo ->
                        addRoomMsg(
                                SystemMessage().apply {
                                    from = userBaseInfo.u_base_info.uid
                                    content = RoomMessage.colorContent(
                                            "${userBaseInfo.u_base_info.nick} 的演唱结束啦，感谢大家的支持！",
                                            userBaseInfo.u_base_info.nick,
                                            R.color.color_room_msg_nick)
                                }
                        )
                    }
                }
                else -> return false
            }
            handled = true
        }
        return handled
    }

    @Subscribe
    fun onKtvTimeEvent(msg: Msg.SingerTimeChange) {
        Log.d(TAG, "ktv time event $msg")
        // The event carries seconds; the repository works in milliseconds.
        ktvRepository.changeSingTime(msg.time * 1000, msg.singTime * 1000)
        // KtvSingTimeChangeEvent with the prop time is posted only while a singer holds a site
        // (site is -1 when nobody sings).
        if (ktvRepository.site >= 0) {
            EventBus.getDefault().post(KtvSingTimeChangeEvent(ktvRepository.site, msg.propTime))
        }
    }

    /**
     * Holds the singer, their mic site and an absolute end time. The remaining time shown is
     * always derived from that end time, not counted down field by field.
     */
    inner class KtvRepository {
        var singingUser: Long? = null
        var site: Int = -1
        private val baseDecreaseInterval: Long = 1000
        private var stopTick = -1L
        /**
         * The default total is 120000 ms, used until a call supplies totalTime.
         */
        private var singTotalTime = 120 * 1000L
        var restSingTime = 0L

        /**
         * Sets the end time relative to now, for example time=45000 at clock T gives stopTick
         * T+45000. It removes any pending tick before starting a new one so only one tick chain
         * runs; a null totalTime keeps the previous total.
         */
        fun changeSingTime(time: Long, totalTime: Long? = null) {
            stopTick = System.currentTimeMillis() + time
            this.singTotalTime = totalTime ?: this.singTotalTime
            handler.removeCallbacks(taskRunnable)
            decreaseSingTimeTask()
        }

        internal fun decreaseSingTimeTask() {
            // The remaining time is recomputed from the wall clock on every tick, so late Handler
            // runs do not add up drift.
            restSingTime = stopTick - System.currentTimeMillis()
            Log.v(TAG, "user{$singingUser} in site{$site} rest sing time $restSingTime")
            // The event is posted before the end check, so the UI also receives the final zero or
            // negative value; after that, no further tick is scheduled.
            if (site >= 0) {
                EventBus.getDefault().post(KtvSingTimeEvent(site, restSingTime, singTotalTime))
            }
            if (restSingTime <= 0) { //到时间了,停止倒计时
                return
            }
            // The window is 1001 ms wide and ticks are about 1000 ms apart, so usually one tick
            // lands in it; restarting the countdown inside the window can post the reminder again.
            if (restSingTime in 30000..31000) {
                // 0 is treated as no singer, because clear() stops with uid 0.
                if (singingUser != null && singingUser != 0L) {
                    operationAfterQueryUserInfo(singingUser!!) { userBaseInfo ->
                        addRoomMsg(
                                SystemMessage().apply {
                                    from = userBaseInfo.u_base_info.uid
                                    content = RoomMessage.colorContent(
                                            "${userBaseInfo.u_base_info.nick} 的演唱只剩30秒了，好听不错过，快给Ta打赏加时吧~",
                                            userBaseInfo.u_base_info.nick,
                                            R.color.color_room_msg_nick)
                                }
                        )
                    }
                }
            }
            handler.postDelayed(taskRunnable, baseDecreaseInterval)
        }

        /**
         * A no-argument Handler binds to the constructing thread's looper, so ticks run on that
         * thread.
         */
        private val handler = Handler()
        private val taskRunnable = Runnable { decreaseSingTimeTask() }

        /**
         * Only records who sings where; the countdown starts later through changeSingTime.
         */
        fun onStartSing(uid: Long, site: Int) {
            this.site = site
            this.singingUser = uid
        }

        fun onStopSing(uid: Long) {
            // The streaming-off event and the final tick from changeSingTime(0) both still carry
            // the old site; site is reset only afterwards.
            EventBus.getDefault().post(LiveRoomStreamingEvent(site, false))
            changeSingTime(0)
            this.singingUser = null
            this.site = -1
        }

        fun clear() {
            onStopSing(0)
            // Drops any pending tick so nothing runs after release.
            handler.removeCallbacks(taskRunnable)
        }
    }

    override fun onEnterRoomSuccess(resp: EnterRoomResponse) {
        super.onEnterRoomSuccess(resp)
        // Props and singer are set up after the base class handles the response.
        initProp(resp.ktvProps)
        initSinger(resp.ktvSingersState)
    }

    private fun initSinger(singerState: Map<Long, KtvApi.SingerStateData>?) {
        // Unlike refresh, this does not stop a previously recorded singer first.
        parseSinger(singerState)?.let { entry ->
            onStartSing(entry.key)
            ktvRepository.changeSingTime(
                    entry.value.time * 1000,
                    entry.value.singTime * 1000)
        }
    }

    // ==================== hold times prop
    private val updatePropInterval = 60L
    private val maxPropCount = 5
    /**
     * The interval of 60 and the limit of 5 are only defaults; checkCount replaces them with the
     * server's countDown and limit once it finds this prop's entry.
     */
    val flowerPropProxy = PropProxy(KtvProp.flower.gift_id, updatePropInterval, maxPropCount)
    val eggPropProxy = PropProxy(KtvProp.egg.gift_id, updatePropInterval, maxPropCount)

    private fun initProp(propsAvailableCount: Map<String, KtvPropCount>?) {
        flowerPropProxy.checkCount(propsAvailableCount)
        eggPropProxy.checkCount(propsAvailableCount)
    }

    /**
     * Tracks one free prop. times is the countdown length in one-second ticks, countDown is the
     * remaining value (null when no countdown shows), and availableCount is how many are held.
     */
    inner class PropProxy(private val propId: String, times: Long, maxKeepCount: Int) {
        var times = times
        private var maxKeepCount = maxKeepCount
        val countDown = MutableLiveData<Long>()
        val availableCount = MutableLiveData<Int>()

        private var countDownTimer: Timer? = null

        private fun startCountDown(): Boolean {
            // Returns false while a timer exists, so repeated checkCount calls never stack timers.
            if (countDownTimer != null) {
                return false
            }
            countDown.value = times
            // When the timer runs out it clears itself and requests a new prop, which in turn may
            // start the next countdown.
            GlobalScope.launch(Dispatchers.IO) {
                countDownTimer = commonTimerTask(TimerTaskArg(interval = 1000, times = times.toInt(), timesOut = {
                    countDownTimer = null
                    getProp()
                }), {
                    countDown.postValue(times - it)
                })
            }
            return true
        }

        fun stopCountDown() {
            // countDown keeps its last value; only the timer stops.
            countDownTimer?.cancel()
            countDownTimer = null
        }

        private fun getProp() {
            ApiRequest().path(KtvRoomApi.apiGetProp(roomId))
                    .addParam("prop_id", propId)
                    .post(ApiRequest.Parameters(KtvPropResponse::class.java, desc = "获取时间道具",
                            onFailed = { countDown.value = null })) {
                        // The local increment is overwritten right away by the server's sku in
                        // checkCount.
                        availableCount.value = availableCount.value?.let { count -> count + 1 } ?: 1
                        checkCount(it.ktvProps)
                    }
        }

        fun send() {
            (availableCount.value ?: 0).let { count ->
                if (count <= 0) {
                    countDownTimer?.let {
                        val rest = countDown.value ?: times
                        val minute = TimeUnit.SECONDS.toMinutes(rest)
                        val seconds = rest - TimeUnit.MINUTES.toSeconds(minute)
                        invokeToast("还有$minute:%02d可免费打赏礼物".format(seconds))
                    } ?: run {
                        invokeToast("今日已达上限，请打赏其它礼物")
                    }
                } else {
                    val singingUid = ktvRepository.singingUser
                    // Props go only to a current singer, not null and not 0; otherwise a toast
                    // says no one is singing.
                    if (singingUid != null && singingUid != 0L) {
                        ApiRequest().path(KtvRoomApi.apiSendProp(roomId))
                                .addParam("uid", singingUid)
                                .addParam("prop_id", propId)
                                .post(ApiRequest.Parameters(KtvPropResponse::class.java, desc = "加/减演唱时间")) {
                                    // The server's sku replaces the local decrement in checkCount.
                                    availableCount.value = availableCount.value?.let { count -> count - 1 } ?: 0
                                    checkCount(it.ktvProps)
                                    guideCallback?.onGuideGift()
                                }
                    } else {
                        invokeToast("现在没有在演唱的歌手")
                    }
                }
            }
        }

        fun checkCount(propResponse: Map<String, KtvPropCount>?) {
            // Copies the server's countDown, limit and sku. No countdown runs when the held count
            // reaches the limit, for example sku 5 with limit 5, or when daily is 0 or below.
            // Otherwise one is started, or kept if already running.
            propResponse?.get(propId)?.let { propCount ->
                times = propCount.countDown
                maxKeepCount = propCount.limit
                availableCount.value = propCount.sku
                if (availableCount.value ?: 0 >= maxKeepCount) {
                    countDown.value = null
                    return
                }
                if (propCount.daily <= 0) {
                    countDown.value = null
                    return
                }
                startCountDown()
            } ?: run {
                countDown.value = null
                availableCount.value = null
            }
        }
    }

    override fun obtainGiftMessage(
            msg: Msg.SendGiftMsg,
            fromUser: UserBaseInfo, toUser: UserBaseInfo, giftItem: GiftItem): RoomMessage {
        // Gifts to the current singer become a KtvGiftMessage carrying propTime; every other gift
        // uses the base message.
        return if (toUser.u_base_info.uid != ktvRepository.singingUser) {
            super.obtainGiftMessage(msg, fromUser, toUser, giftItem)
        } else {
            KtvGiftMessage(msg.propTime).apply {
                from = fromUser.u_base_info.uid
                to = toUser.u_base_info.uid
                giftSenderNick = fromUser.u_base_info.nick
                giftReceiverNick = toUser.u_base_info.nick
                giftIcon = giftItem.icon
                giftCount = msg.amount.toInt()
            }
        }
    }

    override fun leaveRoom() {
        // Only the prop timers stop here; singer state and its tick are cleared in releaseRes.
        super.leaveRoom()
        flowerPropProxy.stopCountDown()
        eggPropProxy.stopCountDown()
    }

    override fun releaseRes() {
        super.releaseRes()
        ktvRepository.clear()
    }

    companion object {
        /**
         * Compared with Msg.PartyNoticeMsg.status in processLiveRoomNotifyMsg.
         */
        private const val SINGER_START_SING_MSG = 27
        private const val SINGER_FINISH_SING_MSG = 28
        private const val TAG = "KtvRoomViewModel"
    }
}
