/*
 * A callback that resets the view model's mic button state when invoked.
 */
package com.gz1918.gamecp.audio_room.live_room

internal class ResetMicBtnCallback(private val proxy: LiveRoomViewModel.MicQueueProxy) : () -> Unit {
    override fun invoke() {
        proxy.viewModel.resetMicBtnStatus()
    }
}
