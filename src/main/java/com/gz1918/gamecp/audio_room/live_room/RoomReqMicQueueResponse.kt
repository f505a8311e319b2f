/*
 * Response body for a mic queue request, holding the current_index field that Gson maps onto
 * currentIndex.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RoomReqMicQueueResponse(
        @SerializedName("current_index")
        val currentIndex: Int
) : BaseApiResponse()
