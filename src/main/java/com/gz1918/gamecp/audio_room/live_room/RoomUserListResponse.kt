/*
 * Room member list response. audience is nullable, so callers must handle a missing list.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RoomUserListResponse(
        val audience: List<RoomUserInfo>?
) : BaseApiResponse()
