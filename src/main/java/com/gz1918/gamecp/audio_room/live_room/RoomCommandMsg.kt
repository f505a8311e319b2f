/*
 * Room command message with a numeric type and an optional extra string; both fields are mutable.
 */
package com.gz1918.gamecp.audio_room.live_room

data class RoomCommandMsg(var type: Int, var extend: String? = null)
