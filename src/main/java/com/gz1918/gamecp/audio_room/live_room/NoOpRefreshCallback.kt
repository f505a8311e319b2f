/*
 * A parameterless callback whose invocation has no effect at all.
 */
package com.gz1918.gamecp.audio_room.live_room

object NoOpRefreshCallback : () -> Unit {
    override fun invoke() {}
}
