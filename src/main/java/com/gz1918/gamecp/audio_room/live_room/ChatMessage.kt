package com.gz1918.gamecp.audio_room.live_room

class ChatMessage : RoomMessage(MessageType.CHAT) {

    override fun timeout(): Boolean {
        // Expires once more than NORMAL_TIMEOUT (5000 ms) has passed, so 5001 ms after timestamp
        // counts as timed out.
        return System.currentTimeMillis() - timestamp > NORMAL_TIMEOUT
    }
}
