/*
 * Builds relative API paths for a party's time props, where %s takes the room id: apiGetProp("42")
 * gives "/api2/media/party/42/time_prop".
 */
package com.gz1918.gamecp.audio_room.ktv_room

internal object KtvRoomApi {

    private const val prefix = "/api2/media"
    private const val roomPrefix = "$prefix/room/%s"
    private const val partyPrefix = "$prefix/party/%s"
    private const val sendProp = "$partyPrefix/extra_time"
    private const val getProp = "$partyPrefix/time_prop"

    fun apiGetProp(roomId: String) = getProp.format(roomId)
    fun apiSendProp(roomId: String) = sendProp.format(roomId)
}
