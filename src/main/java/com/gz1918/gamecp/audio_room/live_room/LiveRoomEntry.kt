/*
 * Declares top-level compile-time integer role codes for live-room users.
 */
package com.gz1918.gamecp.audio_room.live_room

const val LIVE_ROOM_ROLE_NORMAL = 0
const val LIVE_ROOM_ROLE_MANAGER = 1
const val LIVE_ROOM_ROLE_OW = 10
