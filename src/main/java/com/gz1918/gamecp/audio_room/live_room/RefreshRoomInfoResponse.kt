/*
 * Holds a parsed room refresh result: room membership, the mic seat map, the mic lock flag,
 * manager and audience lists, and ban state.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RefreshRoomInfoResponse(
    @SerializedName("in_room")
    val inRoom: Boolean,
    @SerializedName("party_site")
    val micSites: Map<Int, Long>?,
    @SerializedName("lock_mic")
    val micLock: Int = 0,
    val managers: List<RoomUserInfo>? = null, //管理员
    val audience: List<RoomUserInfo>? = null,
    val ban: Boolean
) : BaseApiResponse() {
    /**
     * Zero means unlocked; any other lock_mic value, such as 1, counts as locked.
     */
    fun isMicLock() = micLock != 0
}
