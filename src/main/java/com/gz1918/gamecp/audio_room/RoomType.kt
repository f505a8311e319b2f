/*
 * Room kinds with an id and a title; CALL and GROUP_CHAT carry -1 and an empty title.
 */
package com.gz1918.gamecp.audio_room

enum class RoomType(val id: Int, val title: String) {
    CALL(-1, ""), GROUP_CHAT(-1, ""), AUDIO_LIVE(0, "派单房"), KTV(1, "K歌房")
}
