/*
 * Wraps a kick-from-mic request as a no-argument action that posts uid and site to the room's
 * kick-mic path.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

private class KickMicAction(val site: Int, val viewModel: LiveRoomViewModel, val uid: Long)
    : () -> Unit by {
    /**
     * Site must be positive; on the JVM this check runs only when assertions are enabled.
     */
    assert(site > 0)
    ApiRequest().path(LiveRoomApi.apiKickMic(viewModel.roomId))
            .addParam("uid", uid)
            .addParam("site", site)
            .post(ApiRequest.Parameters(BaseApiResponse::class.java, true, "移下麦位")) {
            }
}
