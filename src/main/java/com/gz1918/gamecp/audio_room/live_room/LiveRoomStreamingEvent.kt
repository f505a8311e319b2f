/*
 * Immutable event carrying a mic seat number and whether it is streaming.
 */
package com.gz1918.gamecp.audio_room.live_room

data class LiveRoomStreamingEvent(val micSite: Int, /*麦位号*/ val streaming: Boolean)
