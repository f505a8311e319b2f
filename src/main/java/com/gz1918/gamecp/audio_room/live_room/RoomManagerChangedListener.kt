/*
 * Callbacks telling a listener that a room manager uid was added or removed.
 */
package com.gz1918.gamecp.audio_room.live_room

/**
 * 房间管理员变化接口
 */
interface RoomManagerChangedListener {

    fun onAddManager(uid: Long)

    fun onRemoveManager(uid: Long)
}
