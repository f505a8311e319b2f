// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

public interface ZegoAudioAVEngineDelegate {
    void onAVEngineStop();

    void onAVEngineStart();
}
