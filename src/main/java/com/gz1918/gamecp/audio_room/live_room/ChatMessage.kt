package com.gz1918.gamecp.audio_room.live_room

class ChatMessage : RoomMessage(MessageType.CHAT) {

    override fun timeout(): Boolean {
        // Expires once more than 5000 ms have passed, so 5001 ms after timestamp counts as timed
        // out.
        return System.currentTimeMillis() - timestamp > 5000L
    }
}
