/*
 * Pairs a nullable list of rooms with the fields inherited from BaseApiResponse.
 */
package com.gz1918.gamecp.home_page.room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/**
 * A null rooms value is distinct from an empty list, so callers must handle both.
 */
data class RoomListResponse(
    val rooms: List<Room>?
): BaseApiResponse()
