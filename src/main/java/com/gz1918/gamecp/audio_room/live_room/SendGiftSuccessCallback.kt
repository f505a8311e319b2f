package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/**
 * Adapts an optional success callback into a response handler that ignores the BaseApiResponse and
 * calls the callback if it is non-null.
 */
internal class SendGiftSuccessCallback(private val successCallback: (() -> Unit)?) :
    (BaseApiResponse) -> Unit {
    override fun invoke(p1: BaseApiResponse) {
        successCallback?.invoke()
    }
}
