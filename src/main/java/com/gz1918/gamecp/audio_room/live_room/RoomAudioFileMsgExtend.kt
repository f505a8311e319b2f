/*
 * Extra data for an audio file message: the file URL and its duration.
 */
package com.gz1918.gamecp.audio_room.live_room

data class RoomAudioFileMsgExtend(
    val url: String,
    val duration: Int
)
