/*
 * Applies a refreshed mic queue for the compere. It re-enables the stream while the SDK is
 * publishing and stores the queue size, which is 0 when the list is null. It then sets COMPERE
 * status, posts a refresh event and finally runs the completion callback.
 */
package com.gz1918.gamecp.audio_room.live_room

internal class RefreshCompereCallback(private val proxy: LiveRoomViewModel.MicQueueProxy, private val completeCallback: () -> Unit) : (RoomMicQueueResponse) -> Unit {
    override fun invoke(response: RoomMicQueueResponse) {
        if (proxy.viewModel.sdkPublishing) {
            proxy.viewModel.enableStream(true)
        }
        proxy.queueLength = response.micQueue?.size ?: 0
        proxy.setStatus(MicQueueButtonStatus.COMPERE)
        proxy.viewModel.postEvent(LiveRoomMicQueueRefreshEvent(proxy.type))
        completeCallback()
    }
}
