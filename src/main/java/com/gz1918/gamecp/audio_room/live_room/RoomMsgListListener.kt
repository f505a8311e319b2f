/*
 * Callbacks describing changes to a displayed room-message list.
 */
package com.gz1918.gamecp.audio_room.live_room

interface RoomMsgListListener {
    fun onReset()
    fun onAddMessage()
    fun onRemoveMessage(position: Int)
}
