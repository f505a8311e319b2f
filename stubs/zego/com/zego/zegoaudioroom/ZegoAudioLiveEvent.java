// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

/** Live event kinds; the stand-in never raises a live event, so no values are needed. */
public enum ZegoAudioLiveEvent {
}
