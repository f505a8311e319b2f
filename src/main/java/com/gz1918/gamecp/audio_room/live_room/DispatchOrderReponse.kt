/*
 * Response type whose only own field is the send_order_id string.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class DispatchOrderReponse(val send_order_id: String) : BaseApiResponse()
