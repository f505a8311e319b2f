/*
 * API response that adds a single ban flag to the base response fields.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RoomBanStatusResponse(val ban: Boolean) : BaseApiResponse()
