/*
 * Holds at most one process-wide AvatarClickListener, and registering a listener replaces the one
 * held before.
 */
package com.gz1918.gamecp.audio_room.live_room

object AvatarClickListenerSingleton {
    var default: AvatarClickListener? = null

    fun register(listener: AvatarClickListener) {
        default = listener
    }

    fun unregister(listener: AvatarClickListener) {
        // Clears only when the given listener is the current one, so a late unregister cannot drop
        // a newer registration.
        if (listener == default) {
            default = null
        }
    }
}
