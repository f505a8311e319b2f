// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoliveroom;

/** The live room engine behind an audio room; only the capture sound level is asked for. */
public class ZegoLiveRoom {
    /** No audio is captured, so the level is always 0. */
    public float getCaptureSoundLevel() {
        return 0f;
    }
}
