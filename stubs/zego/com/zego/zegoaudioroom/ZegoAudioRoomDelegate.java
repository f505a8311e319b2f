// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoaudioroom;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

/**
 * Here ZegoAudioRoom fires only stream, user, custom-command and room-message callbacks; the real
 * SDK also reports kick-outs and disconnects.
 */
public interface ZegoAudioRoomDelegate {
    void onKickOut(int reason, String roomId);

    void onDisconnect(int code, String roomId);

    void onStreamUpdate(ZegoAudioStreamType type, ZegoAudioStream stream);

    void onUserUpdate(ZegoUserState[] userList, int updateType);

    void onUpdateOnlineCount(String roomId, int count);

    void onStreamExtraInfoUpdated(ZegoAudioStream[] streams, String extra);

    void onRecvConversationMessage(String roomId, String userId, ZegoConversationMessage message);

    void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages);

    void onRecvCustomCommand(String userId, String userName, String content, String roomId);

    void onRecvRoomMessage(String roomId, ZegoRoomMessage[] msgList);
}
