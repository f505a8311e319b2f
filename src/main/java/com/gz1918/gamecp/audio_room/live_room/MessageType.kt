/*
 * Message kinds, each tagged with a fixed integer priority given as its constructor argument.
 */
package com.gz1918.gamecp.audio_room.live_room

enum class MessageType(val priority: Int) {
    BASE(128), CHAT(32),NOTICE(0),ROOM_DESC(0), LIVE(4), SYSTEM(4), GIFT(4),  KTV_GIFT(4)
}
