/*
 * Gift message row for the KTV room: it inflates the ktv_item_room_gift layout and leaves all
 * binding to the base GiftViewHolder.setData.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.view.LayoutInflater
import android.view.ViewGroup

import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.GiftMessage
import com.gz1918.gamecp.audio_room.live_room.RoomMsgListAdapter

class KtvGiftViewHolder(parent: ViewGroup) : RoomMsgListAdapter.GiftViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ktv_item_room_gift, parent, false)) {

    override fun setData(message: GiftMessage) {
        super.setData(message)
    }

}
