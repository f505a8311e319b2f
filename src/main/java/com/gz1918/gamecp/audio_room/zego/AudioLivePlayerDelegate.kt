/*
 * Logs stream play state changes and play quality reports at verbose level and takes no other
 * action.
 */
package com.gz1918.gamecp.audio_room.zego

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.zego.zegoaudioroom.ZegoAudioLivePlayerDelegate
import com.zego.zegoaudioroom.ZegoAudioStream
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality

class AudioLivePlayerDelegate : ZegoAudioLivePlayerDelegate {
    private val TAG = "AudioLivePlayerDelegate"

    override fun onPlayStateUpdate(state: Int, stream: ZegoAudioStream?) {
        // The stream is logged through its own toString, while quality in the next method goes
        // through objectString.
        Log.v(TAG, "state: $state, stream: $stream")
    }

    override fun onPlayQualityUpdate(streamId: String?, quality: ZegoPlayStreamQuality?) {
        Log.v(TAG, "streamId: $streamId, quality: ${objectString(quality)}")
    }
}
