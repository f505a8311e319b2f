/*
 * Response body for room creation; createRoom keeps its first room as the user's own.
 */
package com.gz1918.gamecp.home_page.room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class createRoomResponse(val rooms: List<Room>) : BaseApiResponse()
