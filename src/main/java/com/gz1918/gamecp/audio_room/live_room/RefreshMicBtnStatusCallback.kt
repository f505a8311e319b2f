/*
 * Starts refreshes of the boss mic queue and the provider queue on the view model, and when each
 * one finishes, bumps the shared counter and passes the new count and the caller's block to
 * checkMicBtnRefresh.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.Counter

internal class RefreshMicBtnStatusCallback(
    private val model: LiveRoomViewModel,
    private val counter: Counter
) : (() -> Unit) -> Unit {
    override fun invoke(block: () -> Unit) {
        // Each callback increments before reading, so the number passed counts every completion
        // this counter has seen, including any from earlier calls.
        val bossCallback = {
            counter.number++
            model.checkMicBtnRefresh(counter.number, block)
        }
        val providerCallback = {
            counter.number++
            model.checkMicBtnRefresh(counter.number, block)
        }
        model.bossMicQueueProxy.refresh(bossCallback)
        model.providerQueueProxy.refresh(providerCallback)
    }
}
