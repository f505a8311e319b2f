/*
 * The peer's answer, posted on EventBus; accept false leads to REJECTED.
 */
package com.gz1918.gamecp.audio_room.call_room

data class PeerAcceptEvent(val accept: Boolean)
