package com.gz1918.gamecp.audio_room.live_room

import org.greenrobot.eventbus.EventBus

/**
 * Posts a new LiveRoomStopServiceDebugEvent on the default EventBus each time it is invoked.
 */
internal object StopServiceDebugPoster : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(LiveRoomStopServiceDebugEvent())
    }
}
