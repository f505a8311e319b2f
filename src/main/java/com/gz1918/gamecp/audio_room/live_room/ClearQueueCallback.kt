/*
 * On a zero subCode from the clear-queue call, sets the queue length to zero, resets the proxy and
 * then reports that the mic queue was cleared.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

internal class ClearQueueCallback(private val proxy: LiveRoomViewModel.MicQueueProxy) : (BaseApiResponse) -> Unit {
    override fun invoke(response: BaseApiResponse) {
        if (response.subCode == 0) {
            proxy.queueLength = 0
            proxy.reset()
            proxy.onMicQueueClear()
        }
    }
}
