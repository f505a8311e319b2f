/*
 * Receives the SDK's send result for one room command message, logs every result verbosely and
 * keeps the message only for the failure log.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.Log
import com.zego.zegoaudioroom.callback.ZegoRoomMessageDelegate

/**
 * 消息发送结果回调
 */
internal class BroadcastCommandMsgDelegate(private val msg: RoomCommandMsg) : ZegoRoomMessageDelegate {
    override fun onSendRoomMessage(errorCode: Int, roomId: String?, messageID: Long) {
        Log.v("LiveRoomViewModel", "on  broadcast cmd msg: $errorCode, $roomId, $messageID")
        // Zero is the success code; any other value logs a warning that names the held command.
        if (errorCode != 0) {
            Log.w("LiveRoomViewModel", "broadcast command msg fail: $errorCode, $roomId, $msg")
        }
    }
}
