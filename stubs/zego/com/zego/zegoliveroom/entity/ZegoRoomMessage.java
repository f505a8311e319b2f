// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoliveroom.entity;

/** A room message delivered through onRecvRoomMessage. */
public class ZegoRoomMessage {
    public String fromUserID;
    public String fromUserName;
    public String content;
    public int messageType;
    public int messageCategory;
    public long messageID;
}
