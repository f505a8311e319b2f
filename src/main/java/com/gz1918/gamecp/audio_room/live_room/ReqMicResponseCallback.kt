/*
 * Handles the request-mic response: on success it stores the returned position, marks the button
 * IN_QUEUE and tells the user the compere will bring them up.
 */
package com.gz1918.gamecp.audio_room.live_room

internal class ReqMicResponseCallback(private val proxy: LiveRoomViewModel.MicQueueProxy) : (RoomReqMicQueueResponse) -> Unit {
    override fun invoke(response: RoomReqMicQueueResponse) {
        if (response.subCode == 0) {
            proxy.myIndex = response.currentIndex
            proxy.btnStatus.value = MicQueueButtonStatus.IN_QUEUE
            proxy.viewModel.invokeToast("已申请${proxy.desc}，请稍后主持会抱你上麦")
        } else if (response.subCode == 12101) {
            proxy.btnStatus.value = MicQueueButtonStatus.IN_QUEUE
        }
    }
}
