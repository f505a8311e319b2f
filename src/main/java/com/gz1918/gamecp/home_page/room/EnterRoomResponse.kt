/*
 * API response carrying a server timestamp and a list of rooms.
 */
package com.gz1918.gamecp.home_page.room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class EnterRoomResponse(
    val server_time_stamp: Long,
    val rooms: List<Room>
) : BaseApiResponse()
