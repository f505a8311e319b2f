/*
 * Constants for the two mic queue kinds and a mapping from a kind to its display label.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.audio_room.RoomType

/**
 * 直播间麦上队列相关常量
 */
object MicQueue {
    const val BossType = 1 //老板麦（上麦）
    const val ProviderType = 2 //陪玩麦（试音）

    /**
     * 获取类型描述
     * @param type 麦队列的类型（老板麦/陪玩麦）
     * @param roomType 直播间类型
     */
    fun getTypeDesc(type: Int, roomType: RoomType?): String {
        return when (type) {
            BossType -> "上麦"
            // Only KTV rooms label the provider queue as 上麦; every other room type, including a
            // null one, gets 试音.
            ProviderType -> if (roomType == RoomType.KTV) "上麦" else "试音"
            else -> throw IllegalStateException("invalid type")
        }
    }
}
