/*
 * Event type signalling that singing stops at the given seat.
 */
package com.gz1918.gamecp.audio_room.ktv_room

class KtvStopSingEvent(site: Int)
