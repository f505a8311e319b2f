/*
 * A no-argument callback whose invoke does nothing, usable wherever no follow-up step is wanted.
 */
package com.gz1918.gamecp.audio_room.live_room

internal object StopLiveDoneCallback : () -> Unit {
    override fun invoke() {
    }
}
