package com.gz1918.gamecp.audio_room.live_room

/**
 * LiveRoomResetEvent
 *
 */
class LiveRoomResetEvent
