/*
 * A response callback whose invoke ignores the BaseApiResponse it receives and does nothing.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

internal object StopLiveResponseCallback : (BaseApiResponse) -> Unit {
    override fun invoke(p1: BaseApiResponse) {

    }
}
