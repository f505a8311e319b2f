/*
 * Event type signalling that singing starts at the given seat.
 */
package com.gz1918.gamecp.audio_room.ktv_room

class KtvStartSingEvent(site: Int)
