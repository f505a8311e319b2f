/*
 * Event payload carrying a single user id and nothing else.
 */
package com.gz1918.gamecp.audio_room.live_room

class LiveRoomRemoveUserDebugEvent(val uid: Long)
