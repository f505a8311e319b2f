/*
 * A room message whose type is fixed to SYSTEM; it adds no members.
 */
package com.gz1918.gamecp.audio_room.live_room

class SystemMessage : RoomMessage(MessageType.SYSTEM) {
}
