/*
 * Handles the cancel-mic response: only a zero subCode resets the view model's mic button state,
 * and other codes are ignored.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

internal class CancelMicCallback(private val proxy: LiveRoomViewModel.MicQueueProxy) : (BaseApiResponse) -> Unit {
    override fun invoke(response: BaseApiResponse) {
        if (response.subCode == 0) {
            proxy.viewModel.resetMicBtnStatus()
        }
    }
}
