// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

public interface ZegoAudioLivePublisherDelegate {
    ZegoAuxData onAuxCallback(int expectDataLength);

    /** state 0 means the stream is published. */
    void onPublishStateUpdate(int state, String streamId, HashMap<String, Object> info);

    void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality quality);
}
