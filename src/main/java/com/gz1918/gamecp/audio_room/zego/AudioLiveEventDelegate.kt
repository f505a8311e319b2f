/*
 * Receives audio live events from the SDK and only logs them at verbose level.
 */
package com.gz1918.gamecp.audio_room.zego

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.zego.zegoaudioroom.ZegoAudioLiveEvent
import com.zego.zegoaudioroom.ZegoAudioLiveEventDelegate

import java.util.HashMap

/**
 * initAudioRoomSdk attaches a new instance to every room it creates, so each room's live events
 * reach this log.
 */
class AudioLiveEventDelegate : ZegoAudioLiveEventDelegate {
    private val TAG = "AudioLiveEventDelegate"

    /**
     * Both arguments may be null; objectString accepts the nullable values directly.
     */
    override fun onAudioLiveEvent(event: ZegoAudioLiveEvent?, info: HashMap<String, String>?) {
        Log.v(TAG, "audio live event: ${objectString(event)}, ${objectString(info)}")
    }
}
