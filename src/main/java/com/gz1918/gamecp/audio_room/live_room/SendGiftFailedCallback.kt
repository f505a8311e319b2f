package com.gz1918.gamecp.audio_room.live_room

/**
 * Wraps an optional no-argument callback; when it is null, invoke does nothing.
 */
internal class SendGiftFailedCallback(private val failedCallback: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        failedCallback?.invoke()
    }
}
