/*
 * Gson response whose "prop" object maps keys to counts; the map is nullable, so callers must
 * handle null.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class KtvPropResponse(
    @SerializedName("prop") val ktvProps: Map<String, KtvPropCount>?
) : BaseApiResponse()
