/*
 * Finds the local user's position in the refreshed mic queue and updates the proxy to match; the
 * completion callback runs on every path.
 */
package com.gz1918.gamecp.audio_room.live_room

internal class RefreshMicQueueCallback(
        private val proxy: LiveRoomViewModel.MicQueueProxy,
        private val completeCallback: () -> Unit
) : (RoomMicQueueResponse) -> Unit {
    override fun invoke(response: RoomMicQueueResponse) {
        // A null queue and an absent uid both give -1, which resets the button. Status and event
        // change only when the position moved, for example from 2 to 1.
        val index = response.micQueue?.indexOf(proxy.viewModel.myUid) ?: -1
        if (index < 0) {
            proxy.viewModel.resetMicBtnStatus()
        } else if (index != proxy.myIndex) {
            proxy.myIndex = index
            proxy.setStatus(MicQueueButtonStatus.IN_QUEUE)
            proxy.viewModel.postEvent(LiveRoomMicQueueRefreshEvent(proxy.type))
        }
        completeCallback()
    }
}
