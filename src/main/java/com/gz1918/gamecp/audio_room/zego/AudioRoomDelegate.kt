/*
 * Default room callbacks that write kick-out, disconnect, stream, user, online count and stream
 * extra info events to the verbose log. The class is open, so a subclass can override individual
 * callbacks and keep the rest as logging.
 */
package com.gz1918.gamecp.audio_room.zego

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.zego.zegoaudioroom.ZegoAudioRoomDelegate
import com.zego.zegoaudioroom.ZegoAudioStream
import com.zego.zegoaudioroom.ZegoAudioStreamType
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage
import com.zego.zegoliveroom.entity.ZegoConversationMessage
import com.zego.zegoliveroom.entity.ZegoRoomMessage
import com.zego.zegoliveroom.entity.ZegoUserState

open class AudioRoomDelegate : ZegoAudioRoomDelegate {
    private val TAG = "AudioRoomDelegate"

    override fun onKickOut(reason: Int, roomId: String) {
        // The reason and roomId are logged as received, and nothing else happens here.
        Log.v(TAG, "on kick out from $roomId as $reason")
    }

    override fun onDisconnect(code: Int, roomId: String) {
        Log.v(TAG, "disconnect: $code, $roomId")
    }

    override fun onStreamUpdate(type: ZegoAudioStreamType, stream: ZegoAudioStream) {
        Log.v(TAG, "type: $type, stream: ${objectString(stream)}")
    }

    override fun onUserUpdate(userList: Array<out ZegoUserState>, updateType: Int) {
        // Only the first user's state is shown, through the string extension on ZegoUserState.
        // With 3 users the line reads "user update: 3, {first user's state}, type", and an empty
        // list logs "{}".
        val userStateString = if (userList.isEmpty()) "{}" else "{${userList[0].string()}}"
        Log.v(TAG, "user update: ${userList.size}, $userStateString, $updateType")
    }

    override fun onUpdateOnlineCount(roomId: String, count: Int) {
        // roomId is not included in this log line.
        Log.v(TAG, "online count: $count")
    }

    override fun onStreamExtraInfoUpdated(streams: Array<out ZegoAudioStream>, extra: String) {
        Log.v(TAG, "streams: $streams, $extra")
    }

    override fun onRecvConversationMessage(roomId: String, userId: String, message: ZegoConversationMessage) {
    }

    override fun onRecvBigRoomMessage(roomId: String, messages: Array<out ZegoBigRoomMessage>) {
    }

    override fun onRecvCustomCommand(userId: String, userName: String, content: String, roomId: String) {
    }

    override fun onRecvRoomMessage(roomId: String, msgList: Array<out ZegoRoomMessage>) {
    }
}
