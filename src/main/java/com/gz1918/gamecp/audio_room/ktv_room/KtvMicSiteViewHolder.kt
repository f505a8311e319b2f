/*
 * Adds KTV timing to the base seat holder. Rest-time and time-change updates are passed straight
 * to the KtvMicSiteView. The rest-time arc is visible only while the seat is streaming, and is set
 * after the base class has handled the streaming change.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.widget.ImageView
import android.widget.TextView
import com.gz1918.gamecp.audio_room.live_room.MicSiteViewHolder
import com.gz1918.gamecp.common.displayView

class KtvMicSiteViewHolder(private val ktvMicSiteView: KtvMicSiteView, nickView: TextView, voidText: String = "", streamingView: ImageView? = null): MicSiteViewHolder(ktvMicSiteView, nickView, voidText, streamingView) {
    fun updateRestTime(restTime: Long, totalTime: Long) {
        ktvMicSiteView.setRestSingTime(restTime, totalTime)
    }

    fun showChangeTime(time: Long) {
        ktvMicSiteView.showChangeTime(time)
    }

    override fun updateStreaming(streaming: Boolean) {
        super.updateStreaming(streaming)
        displayView(ktvMicSiteView.restTimeView, streaming)
    }
}
