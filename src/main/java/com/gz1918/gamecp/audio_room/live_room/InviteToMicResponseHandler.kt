/*
 * A singleton BaseApiResponse callback whose invoke ignores the response.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

private object InviteToMicResponseHandler : (BaseApiResponse) -> Unit {
    override fun invoke(p1: BaseApiResponse) {
    }
}
