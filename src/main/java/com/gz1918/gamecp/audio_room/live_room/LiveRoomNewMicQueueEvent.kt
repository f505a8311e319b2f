package com.gz1918.gamecp.audio_room.live_room

/**
 * Immutable event payload pairing a user id with a mic-queue type code.
 */
class LiveRoomNewMicQueueEvent(val uid: Long, val type: Int)//0为正常麦，1为队长麦，2为项目麦
