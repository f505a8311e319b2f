// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom.callback;

public interface ZegoCustomCommandDelegate {
    /** errorCode 0 means sent. */
    void onSendCustomCommand(int errorCode, String roomId);
}
