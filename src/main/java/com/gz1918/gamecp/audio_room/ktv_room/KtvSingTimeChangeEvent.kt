/*
 * Event data holding a seat index and its changed time value.
 */
package com.gz1918.gamecp.audio_room.ktv_room

class KtvSingTimeChangeEvent(val site: Int, val time: Long)
