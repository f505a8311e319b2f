/*
 * Holds the room list from an API reply; rooms may be null.
 */
package com.gz1918.gamecp.home_page.room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class OnweRoomResponse(val rooms: List<Room>?) : BaseApiResponse()
