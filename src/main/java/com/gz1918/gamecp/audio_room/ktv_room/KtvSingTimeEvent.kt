/*
 * Event data holding a seat index with its remaining and total sing time.
 */
package com.gz1918.gamecp.audio_room.ktv_room

class KtvSingTimeEvent(val site: Int, val restTime: Long, val singTotalTime: Long)
