/*
 * Backs a RecyclerView list of a room's owner and managers. Callers fill the list with clear,
 * addOwner and setManagers, or change one entry at a time with addManager and removeManager, which
 * also notify the view. The owner must sit at index 0, because the row type is taken from the
 * position. Each type sets its label and fire-button visibility once, when the holder is created.
 * Binding loads the avatar, nickname and age asynchronously through operationAfterQueryUserInfo,
 * and sends fire and row clicks to the listener.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView

class RoomManagerListAdapter(private val context: Context) : RecyclerView.Adapter<RoomManagerListAdapter.ViewHolder>() {
    private val managerList = ArrayList<RoomUserInfo>()
    var isOwner = false

    /**
     * Unlike addManager and removeManager, clear, addOwner and setManagers send no change
     * notification.
     */
    fun clear() {
        managerList.clear()
    }

    // 10: 房主, 1: 管理
    fun addOwner(uid: Long) {
        managerList.add(0, RoomUserInfo(uid, LIVE_ROOM_ROLE_OW))
    }

    fun setManagers(managers: List<Long>) {
        managers.forEach { managerList.add(RoomUserInfo(it, LIVE_ROOM_ROLE_MANAGER)) }
    }

    fun addManager(uid: Long) {
        managerList.add(RoomUserInfo(uid, LIVE_ROOM_ROLE_MANAGER))
        // After the append the new row is the last one, so a size of 3 gives index 2.
        notifyItemInserted(itemCount-1)
    }

    fun removeManager(uid: Long) {
        var index = -1
        // Keeps the last match, so for a duplicated uid only its final occurrence is removed; an
        // absent uid leaves the list unchanged.
        managerList.forEachIndexed { i, roomUserInfo ->
            if (roomUserInfo.uid == uid) index = i
        }
        if (index >= 0) {
            managerList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    var listener: Listener? = null

    override fun getItemCount(): Int = managerList.size

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_live_room_manager, parent, false)
        val holder = ViewHolder(view)
        holder.avatarView = view.findViewById(R.id.avatar_view)
        holder.userFlagView = view.findViewById(R.id.avatar_user_flag)
        holder.nickView = view.findViewById(R.id.nick)
        holder.ageContainer = view.findViewById(R.id.sex_age_container)
        holder.fireBtn = view.findViewById(R.id.fire_btn)

        // isOwner is read only when a holder is created, so a later change reaches only holders
        // created afterwards.
        if (isOwner) showView(holder.fireBtn)
        if (type == LIVE_ROOM_ROLE_OW) {
            hideView(holder.fireBtn)
            holder.userFlagView.text = "房主"
        } else {
            holder.userFlagView.isActivated = true
            holder.userFlagView.text = "管理"
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val info = managerList[position]
        operationAfterQueryUserInfo(info.uid) {
            viewHolder.apply {
                avatarView.sex(it.u_base_info.sex)
                avatarView.setImageURI(it.u_base_info.head_img)
                nickView.text = it.u_base_info.nick
                LiveRoomUtil.adjustAgeView(it.u_base_info.age, it.u_base_info.female(), ageContainer)
            }
        }
        // The listeners are reset on every bind, so they capture the entry now at this position.
        viewHolder.fireBtn.setOnClickListener { listener?.onFire(info.uid) }
        viewHolder.itemView.setOnClickListener { listener?.onItemClicked(info) }
    }

    // 第一项为房主
    override fun getItemViewType(position: Int): Int {
        // The type comes from the position, not from the role stored in RoomUserInfo.
        return if (position == 0) LIVE_ROOM_ROLE_OW else LIVE_ROOM_ROLE_MANAGER
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var avatarView: AvatarDraweeView
        lateinit var userFlagView: TextView
        lateinit var nickView: TextView
        lateinit var ageContainer: ViewGroup
        lateinit var fireBtn: View
    }

    interface Listener {
        fun onFire(uid: Long)
        fun onItemClicked(roomUserInfo: RoomUserInfo)
    }
}
