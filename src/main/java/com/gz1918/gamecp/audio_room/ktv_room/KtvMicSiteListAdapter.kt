/*
 * Mic-site list adapter whose rows all use the KTV layout: every position reports view type 1, and
 * each row wraps its item view in a KtvMicSiteViewHolder built with the nickname and streaming
 * views.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.MicSiteListAdapter

class KtvMicSiteListAdapter : MicSiteListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        return KtvMicSiteVH(LayoutInflater.from(parent.context).inflate(R.layout.item_ktv_mic_site, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        // Every position returns the same type, which is why onCreateViewHolder can ignore its
        // type argument.
        return 1
    }

    class KtvMicSiteVH(itemView: View) : ViewHolder(itemView, 1) {

        val ktvHolder: KtvMicSiteViewHolder

        init {
            val view = KtvMicSiteView(itemView)
            val nameView = itemView.findViewById<TextView>(R.id.mic_site_nick)
            val streamingView = itemView.findViewById<ImageView>(R.id.streaming)
            ktvHolder = KtvMicSiteViewHolder(view, nameView, streamingView = streamingView)
            // The same object fills the base holder field, while ktvHolder keeps the concrete type
            // so that KTV-only calls need no cast.
            holder = ktvHolder
        }

    }

}
