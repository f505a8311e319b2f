/*
 * A parameterless callback whose invocation has no effect at all.
 */
package com.gz1918.gamecp.audio_room.live_room

object NoOpReqMicCallback : () -> Unit {
    override fun invoke() {}
}
