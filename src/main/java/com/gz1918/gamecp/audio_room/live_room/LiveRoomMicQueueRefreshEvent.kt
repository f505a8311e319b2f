/*
 * Event payload carrying only a mic-queue type code, with no user id.
 */
package com.gz1918.gamecp.audio_room.live_room

class LiveRoomMicQueueRefreshEvent(val type: Int)
