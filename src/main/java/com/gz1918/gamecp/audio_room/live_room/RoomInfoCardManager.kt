/*
 * Shows the room info overlay card. initialize inflates the layout, binds the views, wires the
 * clicks and builds the manager list adapter, which also starts the first manager fetch. showCard
 * then displays the card, refetches managers for non-owners, picks the set or the report button
 * from canManage and fills in the icon, name and description. Set, report and manager-item clicks
 * go out to listeners and then hide the card. Manager changes arriving through
 * RoomManagerChangedListener update the adapter directly, without a new request.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ScreenView

/**
 * 展示房间信息（浮层）
 */
class RoomInfoCardManager(private val activity: BaseActivity) : ScreenView(), RoomManagerChangedListener {
    private val TAG = "RoomInfoCardManager"

    private lateinit var iconView: SimpleDraweeView
    private lateinit var roomNameView: TextView
    private lateinit var descView: TextView
    private lateinit var setBtn: View
    private lateinit var reportBtn: View
    private lateinit var managersView: RecyclerView

    /**
     * Must be assigned before initialize, because initManagerAdapter calls resetManagers, which
     * reads it, and an unassigned lateinit throws.
     */
    lateinit var roomId: String
    var listener: RoomInfoCardManager.ItemClickListener? = null
    /**
     * Copied into the adapter only once, in initManagerAdapter, so later changes do not reach it;
     * owners also skip the refetch in showCard.
     */
    var isOwner = false
    /**
     * Uid added as the owner entry each time the manager list is rebuilt.
     */
    var owner = 0L
    /**
     * Set through update; showCard uses it to show either the set button or the report button.
     */
    var canManage = false
    private var adapter: RoomManagerListAdapter? = null

    override fun initialize() {
        // Inflation has to happen first, because viewInit looks up its views under root.
        inflateRoot(activity, R.layout.merge_live_room_info_card, R.id.screen_view_container)
        viewInit()
        eventInit()
        initManagerAdapter()
    }

    private fun viewInit() {
        iconView = root.findViewById(R.id.room_card_item_icon)
        roomNameView = root.findViewById(R.id.room_card_item_name)
        descView = root.findViewById(R.id.room_card_item_desc)
        setBtn = root.findViewById(R.id.room_card_item_set_btn)
        reportBtn = root.findViewById(R.id.room_card_item_report_btn)
        managersView = root.findViewById(R.id.manager_list_view)
    }

    private fun eventInit() {
        // 浮层本身
        root.setOnClickListener {
            hide()
        }

        // 浮层内容
        root.findViewById<View>(R.id.room_card_info_container).setOnClickListener {}

        iconView.setOnClickListener {
        }

        setBtn.setOnClickListener {
            listener?.onSet()
            hide()
        }
        reportBtn.setOnClickListener {
            listener?.onReport()
            hide()
        }
    }

    interface ItemClickListener {
        fun onSet()
        fun onReport()
        fun onFireManager(uid: Long)
    }

    private fun initManagerAdapter() {
        adapter = RoomManagerListAdapter(activity).apply {
            isOwner = this@RoomInfoCardManager.isOwner
            listener = object : RoomManagerListAdapter.Listener {
                override fun onFire(uid: Long) {
                    this@RoomInfoCardManager.listener?.onFireManager(uid)
                }

                override fun onItemClicked(roomUserInfo: RoomUserInfo) {
                    // With no default avatar listener, the tap does nothing and the card stays
                    // open.
                    AvatarClickListenerSingleton.default?.let {
                        it.showUserCard(roomUserInfo)
                        hide()
                    }
                }
            }
        }

        managersView.layoutManager = LinearLayoutManager(activity)
        managersView.adapter = adapter
        // Starts the first fetch as soon as the adapter is attached.
        resetManagers()
    }

    private fun resetManagers() {
        // The callback rebuilds the list from scratch: clear, add the owner, then pass the manager
        // uids in response order; a null managers list leaves only the owner. For example, owner 7
        // with managers 3 and 5 gives addOwner(7) and then setManagers([3, 5]).
        ApiRequest().path(LiveRoomApi.apiManagerList(roomId)).get(ApiRequest.Parameters(ManagerListResponse::class.java, desc = "获取管理员列表")) {
            adapter?.let { adapter ->
                adapter.clear()
                adapter.addOwner(owner)
                val res = mutableListOf<Long>()
                it.managers?.forEach { info -> res.add(info.uid) }
                adapter.setManagers(res)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Updates the list in place, with no request to the server.
     */
    override fun onAddManager(uid: Long) {
        adapter?.addManager(uid)
    }

    override fun onRemoveManager(uid: Long) {
        adapter?.removeManager(uid)
    }

    fun update(canManage: Boolean) {
        this.canManage = canManage
    }

    fun showCard(roomInfo: RoomInfo) {
        show()
        // Owners never refetch here, so their list changes only through the first fetch and the
        // add and remove callbacks.
        if (initialized && !isOwner) resetManagers()
        if (canManage) {
            showView(setBtn)
            hideView(reportBtn)
        } else {
            hideView(setBtn)
            showView(reportBtn)
        }
        // An empty icon keeps whatever image the view already shows.
        if (!TextUtils.isEmpty(roomInfo.icon))
            iconView.setImageURI(imageFitSize(roomInfo.icon, 264, 264, 100))
        roomNameView.text = roomInfo.trimRoomName
        descView.text = roomInfo.desc
    }
}
