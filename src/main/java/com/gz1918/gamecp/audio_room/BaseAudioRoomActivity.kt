/*
 * Audio room screens must expose their room type, own role and owner uid.
 */
package com.gz1918.gamecp.audio_room

import com.gz1918.gamecp.common.ui.BaseActivity

abstract class BaseAudioRoomActivity: BaseActivity() {
    abstract var roomType: RoomType
    abstract var selfRole: RoomRole
    abstract var ownerUid: Long?
}
