/*
 * Room message fixed to the LIVE message type, adding no members.
 */
package com.gz1918.gamecp.audio_room.live_room

class LiveMessage : RoomMessage(MessageType.LIVE) {
}
