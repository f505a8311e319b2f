// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

import java.util.HashMap;

public interface ZegoAudioLiveEventDelegate {
    void onAudioLiveEvent(ZegoAudioLiveEvent event, HashMap<String, String> info);
}
