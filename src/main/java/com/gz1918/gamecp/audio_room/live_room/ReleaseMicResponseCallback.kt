/*
 * Response handler that accepts a BaseApiResponse and does nothing with it.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

internal object ReleaseMicResponseCallback : (BaseApiResponse) -> Unit {
    override fun invoke(p1: BaseApiResponse) {
    }
}
