/*
 * Publisher callbacks that log publish state and quality. The class is open, so a subclass can
 * replace any of them.
 */
package com.gz1918.gamecp.audio_room.zego

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.zego.zegoaudioroom.ZegoAudioLivePublisherDelegate
import com.zego.zegoaudioroom.ZegoAuxData
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality

import java.util.HashMap

open class AudioLivePublisherDelegate : ZegoAudioLivePublisherDelegate {
    private val TAG = "PublisherDelegate"

    /**
     * Returns a new empty ZegoAuxData on every call and ignores expectDataLength.
     */
    override fun onAuxCallback(expectDataLength: Int): ZegoAuxData = ZegoAuxData()

    override fun onPublishStateUpdate(state: Int, streamId: String?, info: HashMap<String, Any>?) {
        // Only state and streamId are logged; the info map is not written out.
        Log.v(TAG, "state: $state, stream: $streamId")
    }

    override fun onPublishQualityUpdate(streamId: String?, quality: ZegoPublishStreamQuality?) {
        Log.v(TAG, "streamId: $streamId, quality: ${objectString(quality)}")
    }
}
