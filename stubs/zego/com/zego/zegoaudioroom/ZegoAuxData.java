// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

/** Auxiliary audio data handed back by onAuxCallback; the stand-in mixes nothing in. */
public class ZegoAuxData {
}
