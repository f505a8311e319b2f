/*
 * Lists the users on mic for selection: position 0 is an all-mic toggle and each later position is
 * one (mic seat, uid) pair from micUids. Selection lives in selectedUids. Every change made here,
 * whether from a new micUids list, a user tap or the all-mic toggle, rebinds the whole list and
 * hands the listener the current set.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.operationAfterQueryUserInfo

import kotlinx.android.synthetic.main.gift_full_mic_view_item.view.*
import kotlinx.android.synthetic.main.on_mic_user_view_item.view.*

class OnMicUserAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        /**
         * 当选择的用户集合改变时回调
         */
        fun onUserSelectedChanged(seleted: Set<Long>)
    }

    // Receives the adapter's own mutable selection set, not a copy, after each change.
    var listener: Listener? = null

    private val inflater = LayoutInflater.from(context)

    /**
     * 外部使用流程：
     * + 设置[micUids]
     * + 根据业务需求，调用[selectedUids]的add和remove
     */
    /**
     * 麦位user对列表
     */
    var micUids = listOf<Pair<Int, Long>>()
        set(value) {
            field = value
            // Drops selected uids no longer on mic; e.g. micUids [(0,10),(2,20)] with selection
            // {20,30} leaves {20}.
            selectedUids = selectedUids.intersect(micUids.map { it.second }.toSet()).toMutableSet()
            listener?.onUserSelectedChanged(selectedUids)
            notifyDataSetChanged()
        }
    /**
     * 选中的用户
     */
    var selectedUids = mutableSetOf<Long>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = inflater.inflate(R.layout.gift_full_mic_view_item, parent, false)
            FullMicViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.on_mic_user_view_item, parent, false)
            UserViewHolder(view)
        }
    }

    // One extra row for the all-mic toggle at position 0, so user rows read micUids at position -
    // 1.
    override fun getItemCount() = micUids.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) {
            val (mic, uid) = micUids[position - 1]
            holder.selectImage.visibility = if (selectedUids.contains(uid)) View.VISIBLE else View.GONE

            // Seat 0 gets the compere label and selected style; other seats show their number plus
            // the mic suffix.
            holder.micText.text = if (mic == 0) "主持" else "${mic}麦"
            holder.micText.isSelected = mic == 0
            holder.micText.isActivated = false
            // Clears the avatar before the async lookup so a recycled row does not keep showing
            // the previous user's image.
            holder.avatar.setImageURI("")
            holder.itemView.tag = uid
            operationAfterQueryUserInfo(uid) {
                // The tag holds the uid this row was last bound to; if the row was rebound
                // meanwhile, the stale result is dropped.
                if (holder.itemView.tag != uid) return@operationAfterQueryUserInfo
                holder.avatar.sex(it.u_base_info.sex)
                holder.avatar.setImageURI(imageFitSize(it.u_base_info.head_img, 100, 100, 100))
                // Activated marks a user who is not female.
                holder.micText.isActivated = !it.u_base_info.female()
            }
            holder.itemView.setOnClickListener {
                // Tapping toggles this uid in or out of the selection.
                if (selectedUids.contains(uid)) {
                    selectedUids.remove(uid)
                } else {
                    selectedUids.add(uid)
                }
                notifyDataSetChanged()
                listener?.onUserSelectedChanged(selectedUids)
            }
        } else if (holder is FullMicViewHolder) {
            holder.giftIcon.isActivated = isFullMic()
            holder.itemView.setOnClickListener {

                // If everyone is selected, the toggle clears the selection; otherwise it selects
                // every uid on mic, or only shows a toast when nobody is on mic, leaving the
                // selection and the listener untouched.
                if (isFullMic()) {
                    /**
                     * 取消全麦
                     */
                    selectedUids = mutableSetOf()
                } else {
                    if (micUids.isEmpty()) {
                        Toast.makeText(context, "当前麦上还没有人哦~", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    selectedUids = micUids.map { it.second }.toMutableSet()
                }
                notifyDataSetChanged()

                listener?.onUserSelectedChanged(selectedUids)
            }
        }
    }

    // Compares sizes only: with micUids [(0,10),(2,20)], selection {10,20} counts as full and {10}
    // does not; an empty micUids never counts as full.
    private fun isFullMic() = micUids.isNotEmpty() && selectedUids.size == micUids.size

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar = itemView.avatar
        val micText = itemView.mic_text
        val selectImage = itemView.select_image
    }

    inner class FullMicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val giftIcon = itemView.fullMicGiftIcon
    }
}
