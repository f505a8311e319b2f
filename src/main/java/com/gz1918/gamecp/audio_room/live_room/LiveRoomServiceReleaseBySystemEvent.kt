package com.gz1918.gamecp.audio_room.live_room

/**
 * LiveRoomServiceReleaseBySystemEvent
 *
 * 房间资源是系统回收
 *
 */
class LiveRoomServiceReleaseBySystemEvent
