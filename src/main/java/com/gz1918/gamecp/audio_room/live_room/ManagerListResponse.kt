/*
 * Response type that adds a nullable list of RoomUserInfo managers to the base API response.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class ManagerListResponse(val managers: List<RoomUserInfo>?): BaseApiResponse()
