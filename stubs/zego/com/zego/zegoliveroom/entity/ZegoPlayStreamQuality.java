// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoliveroom.entity;

/** Carried by delegate callbacks the stand-in never raises. */
public class ZegoPlayStreamQuality {
}
