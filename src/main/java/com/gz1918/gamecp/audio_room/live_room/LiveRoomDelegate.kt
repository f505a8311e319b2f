/*
 * Routes Zego audio-room SDK callbacks into LiveRoomViewModel. A disconnect clears its
 * sdkConnected flag, and stream add or delete events register or drop streams on its volumeWorker.
 * Custom commands and category 2 room messages go to the view model's parsers, with exceptions
 * caught and logged. Category 1 room messages become ChatMessage entries once the sender's user
 * info has been queried.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.audio_room.zego.AudioRoomDelegate
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.zego.zegoaudioroom.ZegoAudioStream
import com.zego.zegoaudioroom.ZegoAudioStreamType
import com.zego.zegoliveroom.entity.ZegoRoomMessage

class LiveRoomDelegate(val viewModel: LiveRoomViewModel, private val successCallback: () -> Unit) : AudioRoomDelegate() {

    override fun onDisconnect(errorCode: Int, roomId: String) {
        Log.w("LiveRoomViewModel", "zego sdk disconnect: code $errorCode, roomId $roomId")
        viewModel.sdkConnected = false
    }

    override fun onStreamUpdate(type: ZegoAudioStreamType, stream: ZegoAudioStream) {
        // Base AudioRoomDelegate handling runs before the volume-tracking updates below.
        super.onStreamUpdate(type, stream)

        // The userId must parse as a Long; a non-numeric id throws here before any case is chosen.
        val uid = stream.userId.toLong()
        when (type) {
            ZegoAudioStreamType.ZEGO_AUDIO_STREAM_ADD -> {
                // Streams are keyed by streamId, with the owning uid kept alongside; removal needs
                // only the streamId.
                viewModel.volumeWorker.addStream(stream.streamId, uid)
            }
            ZegoAudioStreamType.ZEGO_AUDIO_STREAM_DELETE -> {
                viewModel.volumeWorker.removeStream(stream.streamId)
            }
            else -> {
                return
            }
        }
    }

    override fun onRecvCustomCommand(userId: String, userName: String, content: String, roomId: String) {
        Log.d("LiveRoomViewModel", "receive custom msg: $roomId, $userId, $content")
        // A failure while parsing or handling the command is logged, so it does not propagate out
        // of the SDK callback.
        try {
            viewModel.onRecvSdkCommandMessage(content)
        } catch (e: Exception) {
            Log.e("LiveRoomViewModel", "room system msg parse error")
        }
    }

    override fun onRecvRoomMessage(roomId: String, msgList: Array<out ZegoRoomMessage>) {
        Log.v("LiveRoomViewModel", "receive msg: $roomId, ${objectString(msgList)}")

        for (msg in msgList) {
            val uid = msg.fromUserID.toLong()
            val msgType = msg.messageCategory
            // Any category other than 1 or 2 matches no branch, so the message is skipped.
            when (msgType) {
                // system message
                2 -> {
                    try {
                        viewModel.onRecvSdkSysRoomMessage(uid, msg.content)
                    } catch (e: Exception) {
                        Log.e("LiveRoomViewModel", "room system msg parse error")
                    }
                }
                // chat message
                1 -> {
                    // The chat entry is built inside the user-info callback, so the nick comes
                    // from the returned user info.
                    operationAfterQueryUserInfo(uid) {
                        viewModel.addRoomMsg(ChatMessage().apply {
                            this.from = uid
                            this.nick = it.u_base_info.nick
                            this.content = msg.content
                            // Falls back to role 0 when the repository has no room info for this
                            // uid.
                            this.role = viewModel.repository.getRoomUserInfo(uid)?.role ?: 0
                        })
                    }
                }
            }
        }
    }
}
