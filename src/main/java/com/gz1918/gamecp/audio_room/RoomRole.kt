/*
 * Roles in a room: a call's caller becomes OWNER and the callee becomes SPEAKER.
 */
package com.gz1918.gamecp.audio_room

enum class RoomRole {
    OWNER, SPEAKER, AUDIENCE
}
