/*
 * Holds one room member's uid, a mutable role and an in-room flag that defaults to present.
 */
package com.gz1918.gamecp.audio_room.live_room

data class RoomUserInfo(
        val uid: Long,
        var role: Int,
        var inRoom: Boolean = true
)
