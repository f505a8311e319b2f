/*
 * A RecyclerView adapter for a fixed row of MIC_SIZE mic seats; position 0 uses the boss layout
 * and holder, and every other position uses the ordinary ones. Each bound ViewHolder is stored by
 * position so that getViewHolder can reach that seat's MicSiteViewHolder. Binding resets the seat
 * to empty and passes the seat's one-based number to its MicSiteView.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.booleanToInt
import com.gz1918.gamecp.component.MicSiteView

open class MicSiteListAdapter : RecyclerView.Adapter<MicSiteListAdapter.ViewHolder> () {
    /**
     * Slots stay null until onBindViewHolder stores a holder there; itemCount is this array's
     * size.
     */
    private val viewHolderList = arrayOfNulls<ViewHolder>(MIC_SIZE)

    fun getViewHolder(position: Int): MicSiteViewHolder? {
        // Returns null for positions past the end or not yet bound; a negative position would
        // throw.
        return if (position < viewHolderList.size) {
            viewHolderList[position]?.holder
        } else null
    }

    override fun getItemViewType(position: Int): Int {
        // The argument is false only for position 0, and onCreateViewHolder treats type 0 as the
        // boss layout.
        return booleanToInt(position != 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val itemViewId = if (type == 0) R.layout.item_boss_mic_site else R.layout.item_mic_site
        val itemView = LayoutInflater.from(parent.context).inflate(itemViewId, parent, false)
        return ViewHolder(itemView, type).also { it.initialize(type) }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // A later bind to the same position replaces the stored holder.
        viewHolderList[position] = viewHolder
        viewHolder.holder.voidText = " "
        viewHolder.holder.setInfo(null)
        // Seat numbers are one-based: position 0 posts 1 and position 7 posts 8.
        viewHolder.holder.micSiteView.postBindXYEvent(position + 1)
    }

    override fun getItemCount(): Int {
        return viewHolderList.size
    }

    open class ViewHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView) {
        lateinit var holder: MicSiteViewHolder

        open fun initialize(type: Int) {
            val micSiteView = itemView.findViewById<MicSiteView>(R.id.mic_site_view)
            val micSiteNick = itemView.findViewById<TextView>(R.id.mic_site_nick)
            val stateView = itemView.findViewById<ImageView>(R.id.streaming)
            // Only the boss holder also gets bgView and goldView; both kinds receive "" as the
            // third argument.
            holder = if (type == 0) BossMicSiteViewHolder(
                    micSiteView,
                    micSiteNick,
                    "",
                    stateView
            ).apply {
                bgView = itemView.findViewById(R.id.shine_bg)
                goldView = itemView.findViewById(R.id.gold_view)
            } else {
                MicSiteViewHolder(
                        micSiteView,
                        micSiteNick,
                        "",
                        stateView
                )
            }
        }
    }

    companion object {
        const val MIC_SIZE = 8
    }
}
