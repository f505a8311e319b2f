package com.gz1918.gamecp.audio_room.live_room

/**
 * LiveRoomService StopService Debug
 *
 */
class LiveRoomStopServiceDebugEvent
