/*
 * Applies non-null room info to the room header and ignores null: the name, the follow icon, the
 * info card if it is open, and dispatch visibility.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gz1918.gamecp.R
import com.gz1918.gamecp.component.setNonQuickClickListener

internal class RoomInfoObserver(
    private val activity: LiveRoomActivity
) : Observer<RoomInfo> {
    override fun onChanged(roomInfo: RoomInfo?) {
        if (roomInfo != null) {
            activity.findViewById<TextView>(R.id.room_name).text = roomInfo.trimRoomName
            activity.findViewById<ImageView>(R.id.follow_room).apply {
                visibility = View.VISIBLE
                isSelected = roomInfo.collectStatus == 1
                setNonQuickClickListener {
                    // Clicking sends 1 to follow when the icon is not selected and 2 when it is
                    // selected; the listener is set again on every update.
                    activity.viewModel.collectRoom(if (!isSelected) 1 else 2)
                }
            }
            // The card is only refreshed when it is already showing and is never opened here.
            if (activity.roomInfoCardManager.getDisplaying()) {
                activity.roomInfoCardManager.showCard(roomInfo)
            }
            activity.setDispatchVisibility()
        }
    }
}
