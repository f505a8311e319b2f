/*
 * Adapter delegate for room rows: isForViewType claims every Room among the BaseModel items.
 * onCreateViewHolder inflates item_room_list_collect and keeps its four views in ViewHolder.
 * onBindViewHolder fills those views from the Room and sets the row click.
 */
package com.gz1918.gamecp.home_page.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Binds Room rows of the recommend and collect lists with the item_room_list_collect layout; a
 * row click hands its room to itemClickListener.
 */
class RecommendRoomListAdapterDelegate(
    private val itemClickListener: (Room) -> Unit
) : AdapterDelegate<List<BaseModel>>() {

    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items[position] is Room
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_room_list_collect, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        items: List<BaseModel>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        // The cast relies on isForViewType having accepted this position; payloads are not read,
        // so every bind redraws the full row.
        val room = items[position] as Room
        holder as ViewHolder
        // open_status 0 shows the offline label, 1 the online count; other values keep both as
        // they were.
        when (room.open_status) {
            0 -> {
                holder.offlineText.visibility = View.VISIBLE
                holder.onlineText.visibility = View.GONE
            }
            1 -> {
                holder.offlineText.visibility = View.GONE
                holder.onlineText.visibility = View.VISIBLE
            }
        }
        // The count text is written even when the offline label is shown; a null count reads as 0,
        // giving "0人在线".
        holder.onlineText.text = "${room.online_count ?: 0}人在线"
        // Set on every bind: corners rounded with a radius of 6 pixels.
        holder.iconImg.hierarchy.roundingParams = RoundingParams.fromCornersRadius(6.0f)
        holder.iconImg.setImageURI(room.icon)
        holder.roomNameText.text = room.trimRoomName
        // A new listener on each bind captures this row's room, so a recycled view calls back with
        // the room it now shows.
        holder.itemView.setOnClickListener {
            itemClickListener(room)
        }
    }

    /**
     * Finds the four views once when the holder is created, so binding does no lookups.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImg: SimpleDraweeView = itemView.findViewById(R.id.icon)
        val onlineText: TextView = itemView.findViewById(R.id.onlineText)
        val offlineText: TextView = itemView.findViewById(R.id.offlineText)
        val roomNameText: TextView = itemView.findViewById(R.id.roomName)
    }
}
