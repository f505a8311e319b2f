/*
 * Holds a micSite number and a volume value, both immutable.
 */
package com.gz1918.gamecp.audio_room.live_room

class VolumeChangedEvent(val micSite: Int, val volume: Int)
