// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoliveroom.entity;

/** A member change reported by onUserUpdate: updateFlag 1 joined, 2 left. */
public class ZegoUserState {
    public String userID;
    public String userName;
    public int updateFlag;

    public ZegoUserState(String userID, String userName, int updateFlag) {
        this.userID = userID;
        this.userName = userName;
        this.updateFlag = updateFlag;
    }
}
