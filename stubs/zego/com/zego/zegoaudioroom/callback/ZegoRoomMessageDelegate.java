// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom.callback;

public interface ZegoRoomMessageDelegate {
    /** errorCode 0 means sent. */
    void onSendRoomMessage(int errorCode, String roomId, long messageId);
}
