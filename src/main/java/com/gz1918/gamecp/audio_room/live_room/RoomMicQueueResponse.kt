/*
 * Gson-mapped API response that extends BaseApiResponse with a nullable mic_queue list of longs.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RoomMicQueueResponse(
    @SerializedName("mic_queue")
    val micQueue: ArrayList<Long>? = null
) : BaseApiResponse()
