/*
 * Shows a list of Room items in a RecyclerView, one inflated row per room with its rounded icon,
 * trimmed name, online or offline label and online count. Callers swap in data through setTrends,
 * which animates a single removal at currentPositon when the list shrank by exactly one and
 * otherwise redraws everything. Taps on a row or its star reach the listener with target 1 or 2.
 * The listener must be set before rows bind, because binding attaches no click handlers without
 * one.
 */
package com.gz1918.gamecp.home_page.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R

class CollectRoomListAdapter
internal constructor(context: Context) : RecyclerView.Adapter<CollectRoomListAdapter.WordViewHolder>() {

    /** 自定义的ViewHolder，持有每个Item的的所有界面元素  */
    inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImg: SimpleDraweeView = itemView.findViewById<View>(R.id.icon) as SimpleDraweeView
        val onlineText: TextView = itemView.findViewById<View>(R.id.onlineText) as TextView
        val offlineText: TextView = itemView.findViewById<View>(R.id.offlineText) as TextView
        val roomNameText: TextView = itemView.findViewById<View>(R.id.roomName) as TextView
        val starImg: SimpleDraweeView = itemView.findViewById<View>(R.id.star) as SimpleDraweeView
    }

    private val TAG = "RoomListAdapter"

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var roomList: List<Room> = listOf()
    // Position of the row the caller expects to disappear, or -1 for none; setTrends reads it but
    // never resets it.
    var currentPositon = -1
    // Size of the list from the previous setTrends call, -1 before the first call.
    private var lastCount = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val itemView = inflater.inflate(R.layout.item_room_list_collect, parent, false)
        return WordViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val current = roomList[position]
        // Status 0 shows the offline label and 1 the online label; null or any other value leaves
        // whatever visibility the recycled row already had.
        current.open_status?.let {
            if (it == 0) {
                holder.offlineText.visibility = View.VISIBLE
                holder.onlineText.visibility = View.GONE
            } else if (it == 1) {
                holder.offlineText.visibility = View.GONE
                holder.onlineText.visibility = View.VISIBLE
            }
        }
        holder.onlineText.text = current.online_count.toString() + "人在线"
        val rounding = RoundingParams.fromCornersRadius(6.0f)
        holder.iconImg.hierarchy.setRoundingParams(rounding)
        holder.iconImg.setImageURI(current.icon)
        holder.roomNameText.text = current.trimRoomName

        if (mOnItemClickListener != null) {
            /*设置条目的点击事件*/
            holder.itemView.setOnClickListener {
                // Read at click time so a row moved after binding reports its current position,
                // while current stays the room bound here.
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView, current, 1, pos)
            }
            holder.starImg.setOnClickListener {
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView, current, 2, pos)
            }
        }
    }

    internal fun setTrends(roomList: List<Room>) {
        this.roomList = roomList
        val count = roomList.size
        // Exactly one item gone since the last update: animate its removal
        if (currentPositon > -1 && lastCount == count + 1) {
            this.notifyItemRemoved(currentPositon)
        } else {
            this.notifyDataSetChanged()
        }
        lastCount = count
    }

    override fun getItemCount() = roomList.size

    /*************
     * 以下代码是关于RecycleView的item进行点击事件
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, current: Room, target: Int, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }
}
