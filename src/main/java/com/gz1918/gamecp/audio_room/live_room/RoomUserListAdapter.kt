/*
 * Binds room members to rows of one layout. Each row's avatar, nickname and age are filled
 * asynchronously by uid, while the role flag is set at once. The list is assigned from outside,
 * and the adapter never notifies itself, so whoever replaces or edits userList must call the
 * matching notify method. Clicks go to the optional Listener with the bound member, and long
 * presses go through the debug-mode helper.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.actionInDebugMode
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import org.greenrobot.eventbus.EventBus

class RoomUserListAdapter : RecyclerView.Adapter<RoomUserListAdapter.ViewHolder>() {

    /**
     * Replaced or edited by the owner, here RoomUserListManager. Change it only together with a
     * notify call, or the positions RecyclerView holds drift from the data.
     */
    var userList = mutableListOf<RoomUserInfo>()
    var listener: Listener? = null

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Returning the role makes RecyclerView keep separate holder pools per role, even though
     * onCreateViewHolder inflates the same layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
        return userList[position].role
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_live_room_manager_user, parent, false)

        return ViewHolder(itemView).apply {
            avatarView = itemView.findViewById(R.id.avatar_view)
            userFlagView = itemView.findViewById(R.id.avatar_user_flag)
            nickView = itemView.findViewById(R.id.nick)
            ageContainer = itemView.findViewById(R.id.sex_age_container)
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val itemData = userList[position]

        // Storing the uid on the holder is what lets the async callback below detect that the
        // holder was recycled for another member.
        viewHolder.uid = itemData.uid
        operationAfterQueryUserInfo(itemData.uid) {
            // The holder may have been rebound to another user while the query was running
            if (itemData.uid != viewHolder.uid) return@operationAfterQueryUserInfo

            viewHolder.avatarView.sex(it.u_base_info.sex)
            viewHolder.avatarView.setImageURI(it.u_base_info.head_img)
            viewHolder.nickView.text = it.u_base_info.nick

            LiveRoomUtil.adjustAgeView(it.u_base_info.age, it.u_base_info.female(), viewHolder.ageContainer)
        }

        // The role flag is set here rather than in the callback, so a recycled holder's flag
        // changes at once.
        LiveRoomUtil.adjustUserFlagView(itemData.role, viewHolder.userFlagView)

        // The lambda captures itemData from this bind and is reassigned on every bind, so a click
        // reports the member bound last.
        viewHolder.itemView.setOnClickListener {
            listener?.onItemClicked(itemData)
        }

        viewHolder.itemView.setOnLongClickListener {
            actionInDebugMode {
                EventBus.getDefault().post(LiveRoomRemoveUserDebugEvent(itemData.uid))
            }

            // Returning true consumes the long press even when the debug action does not run.
            true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var avatarView: AvatarDraweeView
        lateinit var nickView: TextView
        lateinit var ageContainer: ViewGroup
        lateinit var userFlagView: TextView
        /**
         * Zero until the first bind; the query callback compares against it.
         */
        var uid: Long = 0
    }

    interface Listener {
        fun onItemClicked(roomUserInfo: RoomUserInfo)
    }
}
