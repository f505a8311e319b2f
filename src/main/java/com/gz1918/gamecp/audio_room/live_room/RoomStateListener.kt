/*
 * Callback interface exposing a single no-argument onEnter hook.
 */
package com.gz1918.gamecp.audio_room.live_room

interface RoomStateListener {
    fun onEnter()
}
