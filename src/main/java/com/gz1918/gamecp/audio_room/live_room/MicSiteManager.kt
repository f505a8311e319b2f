/*
 * Keeps the compere seat and a four-column grid of mic seats in step with live-room events from
 * EventBus. Seat 0 maps to the holder passed in, and seat n maps to adapter position n - 1, so
 * every event handler and bulk operation goes through getHolder. The manager registers itself on
 * the bus at the end of construction and stays registered until release is called. The compere
 * flag is cached here and pushed onto holders when it changes or when a seat is refilled.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.content.Context
import android.graphics.Rect

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.component.ComponentUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class MicSiteManager(context: Context, private val ownerViewHolder: MicSiteViewHolder, recyclerView: RecyclerView) {

    /**
     * Only a real change is pushed, and only to adapter seats 1 through MIC_SIZE; the owner holder
     * at seat 0 keeps its own flag.
     */
    var isCompere = false
        set(value) {
            if (field != value) {
                field = value
                (1..MicSiteListAdapter.MIC_SIZE).forEach {
                    getHolder(it)?.isCompere = value
                }
            }
        }
    private val TAG = "MicSiteManager"
    private val adapter = createAdapter()
    // compere site plus the sites held by the adapter
    private val siteCount = adapter.itemCount + 1

    init {
        ownerViewHolder.micSiteView.postBindXYEvent(0)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val col: Int = 4
            // With margin m, the first column gets 2m on its right, the last column 2m on its left
            // and middle columns m on each side; at 6dp that is 12dp, 12dp and 6dp.
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                val margin = ComponentUtil.dpToPixel(6f).toInt()
                when {
                    itemPosition % col == 0 -> outRect.right = margin * 2
                    itemPosition % col == col - 1 -> outRect.left = margin * 2
                    else -> {
                        outRect.left = margin
                        outRect.right = margin
                    }
                }
            }
        })
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        // Registered last, so no event reaches getHolder before the adapter is attached; release
        // must be called to drop this subscription.
        EventBus.getDefault().register(this)
    }

    open fun createAdapter() = MicSiteListAdapter()

    fun reset() = traverHolder {
        it?.setInfo(null)
        it?.updateLock(false)
    }

    fun updateLockStatus(lock: Boolean) = traverHolder {
        it?.updateLock(lock)
    }

    fun release() = EventBus.getDefault().unregister(this)

    @Subscribe
    fun onReset(event: LiveRoomResetEvent) {
        reset()
    }

    @Subscribe
    fun onMicSiteChanged(event: MicSiteChangedEvent) {
        Log.v(TAG, "${event.micSite}, ${event.micInfo}")
        getHolder(event.micSite)?.let {
            // isCompere is copied first because setInfo sets isSit, whose setter reads isCompere
            // to decide the streaming icon.
            it.isCompere = isCompere
            it.setInfo(event.micInfo)
        }
    }

    @Subscribe
    fun onVolumeChanged(event: VolumeChangedEvent) {
        getHolder(event.micSite)?.setVolume(event.volume)
    }

    @Subscribe
    fun onStreamingChanged(event: LiveRoomStreamingEvent) {
        getHolder(event.micSite)?.updateStreaming(event.streaming)
    }

    /**
     * Example: seat 3 resolves to adapter position 2; the result may be null, so callers use safe
     * calls.
     */
    protected fun getHolder(micSite: Int) = when {
        isCompere(micSite) -> ownerViewHolder
        else -> adapter.getViewHolder(micSite - 1)
    }

    /**
     * Visits seats 0 until siteCount, a count fixed once at construction.
     */
    private fun traverHolder(action: (MicSiteViewHolder?) -> Unit) {
        (0 until siteCount).forEach { action(getHolder(it)) }
    }

    // site 0 belongs to the compere
    private fun isCompere(micSite: Int) = micSite == 0

}
