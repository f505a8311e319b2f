/*
 * Mic-site manager for the KTV room that supplies the KTV adapter and handles event-bus sing-time
 * events. It forwards the rest time and total time, or a single time change, to the holder of the
 * site named in the event.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.audio_room.live_room.MicSiteManager
import com.gz1918.gamecp.audio_room.live_room.MicSiteViewHolder

import org.greenrobot.eventbus.Subscribe

open class KtvMicSiteManager(context: Context, ownerViewHolder: MicSiteViewHolder, recyclerView: RecyclerView) : MicSiteManager(context, ownerViewHolder, recyclerView) {

    override fun createAdapter(): KtvMicSiteListAdapter {
        return KtvMicSiteListAdapter()
    }

    @Subscribe
    fun onSingerRestTimeChanged(event: KtvSingTimeEvent) {
        // Sites at or below zero are ignored, and a holder that is not a KtvMicSiteViewHolder is
        // skipped, so such events change nothing.
        if (event.site > 0) {
            getHolder(event.site)?.let {
                if (it is KtvMicSiteViewHolder) {
                    it.updateRestTime(event.restTime, event.singTotalTime)
                }
            }
        }
    }

    @Subscribe
    fun onSingerTimeChange(event: KtvSingTimeChangeEvent) {
        if (event.site > 0) {
            getHolder(event.site)?.let {
                if (it is KtvMicSiteViewHolder) {
                    it.showChangeTime(event.time)
                }
            }
        }
    }

}
