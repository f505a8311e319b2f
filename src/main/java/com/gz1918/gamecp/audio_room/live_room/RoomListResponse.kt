/*
 * Holds the rooms an API call returned, or null when there are none.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

open class RoomListResponse(): BaseApiResponse() {
    var rooms: List<RoomInfo>? = null
}
