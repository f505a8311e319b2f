/*
 * Contract for pushing full resets and positional enter or leave updates of room members.
 */
package com.gz1918.gamecp.audio_room.live_room

interface RoomUserListener {
    fun resetUserList(data: List<RoomUserInfo>)
    fun onUserEnter(data: RoomUserInfo, position: Int)
    fun onUserLeave(position: Int)
}
