/*
 * Logs the audio engine start and stop events at verbose level; initAudioRoomSdk installs a new
 * instance on each room it creates.
 */
package com.gz1918.gamecp.audio_room.zego

import com.gz1918.gamecp.common.Log
import com.zego.zegoaudioroom.ZegoAudioAVEngineDelegate

class AudioAVEngineDelegate : ZegoAudioAVEngineDelegate {
    private val TAG = "AudioAVEngineDelegate"

    override fun onAVEngineStop() {
        Log.v(TAG, "on av engine stop")
    }

    override fun onAVEngineStart() {
        Log.v(TAG, "on av engine start")
    }
}
