// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoliveroom.entity;

/** A room member addressed by sendCustomCommand. */
public class ZegoUser {
    public String userID;
    public String userName;
}
