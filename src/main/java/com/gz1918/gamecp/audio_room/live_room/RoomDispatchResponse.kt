/*
 * API response that wraps a dispatch order, where order_info may be null.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.order.DispatchOrder

data class RoomDispatchResponse(val order_info: DispatchOrder?) : BaseApiResponse()
