/*
 * Posts a request to the proxy's invite path for the current room, asking to put the given uid on
 * the mic.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

internal class InviteToMicCallback(
    private val proxy: LiveRoomViewModel.MicQueueProxy,
    private val uid: Long
) : () -> Unit {

    override fun invoke() {
        // The same text labels the request and starts the failure toast.
        val msg = "抱${proxy.nick}上麦"
        ApiRequest()
            .path(proxy.inviteApi(proxy.viewModel.roomId))
            .addParam("uid", uid)
            .post(ApiRequest.Parameters(clazz = BaseApiResponse::class.java, desc = msg)) {
                // A zero subCode shows the success room toast, and any other code is appended to
                // the failure message.
                if (it.subCode == 0) {
                    proxy.viewModel.invokeRoomToastEvent(LiveRoomViewModel.RoomToastEvent.OPERATION_SUCCESS)
                } else {
                    proxy.viewModel.invokeToast("$msg 失败：${it.subCode}")
                }
            }
    }
}
