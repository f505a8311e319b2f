/*
 * Callback contract for avatar taps by user id and for showing a user card.
 */
package com.gz1918.gamecp.audio_room.live_room

interface AvatarClickListener {
    fun onAvatarClick(uid: Long)
    fun showUserCard(info: RoomUserInfo)
}
