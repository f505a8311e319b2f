/*
 * Shows the rooms of one room group in a RecyclerView and sends taps to a Listener. refresh loads
 * the group for rootId and rebinds every row. resetState sets the mode (normal switching, or
 * moving the user targetUid into a room), the title and whether the add button shows.
 * onItemClicked reads that mode when a row other than the current room is tapped. rootId must be
 * set before refresh, and currentRoomId before rows bind, since both are lateinit.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.displayView
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.net.http_api.ApiRequest

class RoomGroupManager(
    private val titleView: TextView,
    private val roomAddBtn: View,
    private val roomRv: RecyclerView
) {
    /**
     * View types: getItemViewType gives typeRoot only to position 0.
     */
    private val typeRoot = 1
    private val typeSub = 2

    /**
     * Mode values, written by resetState and read by onItemClicked.
     */
    private val modeNormal = 1
    private val modeMoveToRoom = 2

    /**
     * Hides the panel first, then reports the tap according to mode. Move mode uses the targetUid
     * stored by resetState(true, uid).
     */
    private fun onItemClicked(roomId: String) {
        listener?.hide()

        when (mode) {
            modeNormal -> {
                listener?.onRoomChanged(roomId)
            }
            modeMoveToRoom -> {
                // The !! throws if move mode was entered without a uid.
                listener?.onMoveToRoom(targetUid!!, roomId)
            }
        }
    }

    /**
     * Replaced as a whole by refresh. Until the first response it is empty, so the list has no
     * rows.
     */
    private var rooms: List<RoomInfo> = mutableListOf()
    lateinit var rootId: String

    lateinit var currentRoomId: String

    private val adapter = Adapter()

    init {
        roomRv.layoutManager = LinearLayoutManager(roomRv.context)
        roomRv.adapter = adapter

        roomAddBtn.setOnClickListener {
            listener?.onCreateChild()
        }
    }

    /**
     * Read only in resetState, so a change shows on the next resetState call.
     */
    var isOwner = false

    interface Listener {
        fun onRoomChanged(roomId: String)
        fun currentAlready()
        fun onCreateChild()
        fun onMoveToRoom(uid: Long, roomId: String)
        fun show()
        fun hide()
    }

    private var mode = modeNormal
    var listener: Listener? = null

    private var targetUid: Long? = null

    /**
     * Call this before the panel is shown. For example, with isOwner true and moveToRoom true the
     * add button is hidden, because it shows only for an owner in normal mode.
     */
    fun resetState(moveToRoom: Boolean = false, uid: Long? = null) {
        if (moveToRoom) {
            assert(uid != null)
            targetUid = uid
            mode = modeMoveToRoom
            titleView.text = "移至房间"
        } else {
            mode = modeNormal
            titleView.text = "切换房间"
        }

        displayView(roomAddBtn, isOwner && !moveToRoom)
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ViewHolder>() {
        override fun getItemCount() = rooms.size

        // The first entry is always the root room
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> typeRoot
                else -> typeSub
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // typeRoot uses the root layout; every other type uses the sub layout.
            val layoutId = when (viewType == typeRoot) {
                true -> R.layout.item_root_room
                else -> R.layout.item_sub_room
            }

            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ViewHolder(view).apply {
                iconView = view.findViewById(R.id.room_icon)
                nameView = view.findViewById(R.id.room_name)
                userCountView = view.findViewById(R.id.user_count)
                currentFlagView = view.findViewById(R.id.current_room_flag)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val room = rooms[position]
            // Asks for the icon at 90x90 through imageFitSize.
            holder.iconView.setImageURI(imageFitSize(room.icon, 90, 90))
            // The first row always shows a fixed label instead of its room name. Other rows use
            // the name with its newlines removed.
            if (position == 0) {
                holder.nameView.text = "接待大厅"
            } else {
                holder.nameView.text = room.trimRoomName
            }
            holder.userCountView.text = "${room.onlineCount}人"

            // The click listener is set on every bind because holders are reused. Tapping the
            // current room calls currentAlready instead of switching.
            if (currentRoomId != room.roomId) {
                hideView(holder.currentFlagView)

                holder.itemView.setOnClickListener {
                    onItemClicked(room.roomId)
                }
            } else {
                showView(holder.currentFlagView)
                holder.itemView.setOnClickListener {
                    listener?.currentAlready()
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var iconView: SimpleDraweeView
            lateinit var nameView: TextView
            lateinit var userCountView: TextView
            lateinit var currentFlagView: View
        }
    }

    fun refresh() {
        ApiRequest().path(LiveRoomApi.apiRoomGroup()).apply {
            addParam("root_id", rootId)

            get(
                ApiRequest.Parameters(
                    RoomListResponse::class.java,
                    desc = "获取房间组"
                )
            ) {
                // A null room list becomes empty, so the adapter never reads null.
                rooms = it.rooms ?: mutableListOf()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
