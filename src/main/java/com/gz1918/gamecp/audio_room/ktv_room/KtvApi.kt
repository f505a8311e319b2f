/*
 * Builds the party-room endpoint paths for starting, finishing and querying singing, and declares
 * the Gson shape of the singer-state reply.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

object KtvApi {

    /**
     * The %s is filled with the room id, so apiStartSing("12") yields
     * "/api2/media/party/12/start_sing".
     */
    private const val prefix = "/api2/media/party/%s"

    fun apiStartSing(roomId: String): String {
        return String.format(prefix + "/start_sing", roomId)
    }

    fun apiStopSing(roomId: String): String {
        return String.format(prefix + "/finish_sing", roomId)
    }


    fun apiSingerState(roomId: String): String {
        return String.format(prefix + "/singer_state", roomId)
    }

    data class SingerStateResponse(@SerializedName("singer_state") val singerState: Map<Long, SingerStateData>?) : BaseApiResponse()
    data class SingerStateData(val time: Long, @SerializedName("sing_time") val singTime: Long)
}
