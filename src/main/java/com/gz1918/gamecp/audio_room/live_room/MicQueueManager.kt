/*
 * Shows an overlay list of users waiting in one of two mic queues, boss or provider, and keeps it
 * current. showMicQueue fetches the list by POST, fills MicQueueAdapter, shows the panel and sets
 * the info text and button for the role. EventBus events then add, remove, clear or refetch
 * entries, but only while the panel is displayed and the event matches the queue type last shown.
 * initialize must run before showMicQueue, and roomId must be set before it. User actions leave
 * through Listener, and release unregisters from EventBus.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.ScreenView
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.service.ServiceFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("SetTextI18n")
class MicQueueManager(val activity: BaseActivity, internal val roomType: RoomType) : ScreenView() {
    private var adapter: MicQueueAdapter? = null
    /**
     * The `!!` throws while the manager is being built if no uid is available.
     */
    private val myUid: Long = ServiceFactory.accountService.getMyUid()!!
    /**
     * Must be assigned before showMicQueue; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var roomId: String
    /**
     * type and isCompere keep the arguments of the last showMicQueue call, so events can be
     * filtered and a refresh can repeat the same request.
     */
    private var type = MicQueue.BossType
    private var isCompere: Boolean = false

    private lateinit var micQueueRecyclerView: RecyclerView
    private lateinit var micQueueInfoView: TextView
    private lateinit var cancelBtn: TextView

    interface Listener {
        fun onItemClick(uid: Long)
        fun onMoveToMic(uid: Long, type: Int)
        fun onCancelMicQueue(type: Int)
        fun onClearMicQueue(type: Int)
    }

    var listener: Listener? = null


    override fun initialize() {
        inflateRoot(activity, R.layout.merge_room_mic_queue, R.id.screen_view_container)
        // A tap on the dim background hides the panel; the empty handler on info_container stops
        // taps inside the panel from reaching root.
        root.setOnClickListener { hide() }
        root.findViewById<View>(R.id.info_container).setOnClickListener { /*consume click*/ }
        cancelBtn = root.findViewById(R.id.cancel_btn)
        micQueueInfoView = root.findViewById(R.id.info_view)
        micQueueRecyclerView = root.findViewById(R.id.mic_queue_view)
        micQueueRecyclerView.layoutManager = LinearLayoutManager(activity)
        micQueueRecyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // This inner listener forwards adapter clicks to this manager's listener, which may be
        // null and then drops them.
        adapter = MicQueueAdapter().apply {
            listener = object : MicQueueAdapter.Listener {
                override fun onItemClick(uid: Long) {
                    this@MicQueueManager.listener?.onItemClick(uid)
                }

                override fun onMoveToMicSite(uid: Long, type: Int) {
                    this@MicQueueManager.listener?.onMoveToMic(uid, type)
                }
            }
        }
        micQueueRecyclerView.adapter = adapter!!
        // The registration here pairs with release, which unregisters only if initialize has run.
        EventBus.getDefault().register(this)
    }

    fun release() {
        if (initialized) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun showMicQueue(type: Int, isCompere: Boolean) {
        this.type = type
        this.isCompere = isCompere
        val url = if (type == MicQueue.BossType) {
            LiveRoomApi.apiBossMicQueue(roomId)
        } else {
            LiveRoomApi.apiProviderMicQueue(roomId)
        }
        ApiRequest()
                .path(url)
                .post(ApiRequest.Parameters(RoomMicQueueResponse::class.java, false, "获取麦序排队列表")) {
                    // show is called in the response callback, so the panel appears only after the
                    // list has loaded.
                    show()
                    adapter?.apply {
                        this.type = type
                        this.isCompere = isCompere
                        // A null micQueue becomes an empty list, so the later indexOf and
                        // itemCount calls never see null.
                        this.userList = it.micQueue ?: arrayListOf()
                        notifyDataSetChanged()
                    }
                    val desc = MicQueue.getTypeDesc(type, roomType)
                    // A compere's button clears the queue after a confirm dialog; anyone else's
                    // button hides the panel and reports a cancel for this type.
                    if (isCompere) {
                        cancelBtn.text = "清空"
                        cancelBtn.setNonQuickClickListener {
                            clearMicQueue()
                        }
                    } else {
                        cancelBtn.text = "取消${desc}"
                        cancelBtn.setNonQuickClickListener {
                            hide()
                            listener?.onCancelMicQueue(type)
                        }
                    }
                    setMicQueueInfoView()
                }
    }

    /**
     * For a compere with 3 queued users, this shows the count 3; for another user at index 0, it
     * shows position 1. If myUid is absent, the panel hides, but the text is still set to position
     * 0.
     */
    private fun setMicQueueInfoView() {
        val desc = MicQueue.getTypeDesc(type, roomType)
        if (isCompere) {
            micQueueInfoView.text = "${desc}麦序人数：${adapter?.itemCount ?: 0}"
        } else {
            val index = adapter!!.userList.indexOf(myUid)
            if (index < 0) {
                hide()
            }
            micQueueInfoView.text = "你在麦序位置：${index + 1}"
        }
    }

    /**
     * onClearMicQueue fires only if the dialog is confirmed; the list itself is emptied later by
     * onMicQueueClear.
     */
    private fun clearMicQueue() {
        DialogHelper.showConfirmDialog(activity.supportFragmentManager,
                "警告", "确定清空${MicQueue.getTypeDesc(type, roomType)}列表？") {
            listener?.onClearMicQueue(type)
        }
    }

    @Subscribe
    fun onNewMicQueue(event: LiveRoomNewMicQueueEvent) {
        if (needProcessEvent(event.type)) {
            adapter?.add(event.uid)
            setMicQueueInfoView()
        }
    }


    @Subscribe
    fun onDecMicQueue(event: LiveRoomDecMicQueueEvent) {
        // If the removed uid is the current user's own, setMicQueueInfoView finds no index and
        // hides a non-compere panel.
        if (needProcessEvent(event.type)) {
            adapter?.remove(event.uid)
            setMicQueueInfoView()
        }
    }

    @Subscribe
    fun onMicQueueClear(event: LiveRoomMicQueueClearEvent) {
        // A compere keeps the panel open with an empty list and a count of 0; other users simply
        // lose the panel.
        if (needProcessEvent(event.type)) {
            if (isCompere) {
                adapter?.apply {
                    userList = arrayListOf()
                    notifyDataSetChanged()
                }
                setMicQueueInfoView()
            } else {
                hide()
            }
        }
    }

    @Subscribe
    fun onMicQueueRefresh(event: LiveRoomMicQueueRefreshEvent) {
        if (needProcessEvent(event.type)) {
            // This repeats the full request with the stored type and role, replacing the list and
            // calling show again.
            showMicQueue(type, isCompere)
        }
    }

    /**
     * Events are applied only when getDisplaying() is true and the event's type equals the queue
     * type last shown.
     */
    private fun needProcessEvent(type: Int): Boolean {
        return getDisplaying() && this.type == type
    }

}
