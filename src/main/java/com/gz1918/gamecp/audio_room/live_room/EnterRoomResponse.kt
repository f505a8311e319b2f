package com.gz1918.gamecp.audio_room.live_room

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.audio_room.ktv_room.KtvApi
import com.gz1918.gamecp.audio_room.ktv_room.KtvPropCount

/**
 * 包装进入房间返回数据
 * */
data class EnterRoomResponse(
    /**
     * 麦位信息 key=麦位ID value=UserId
     */
    @SerializedName("party_site") val micSites: Map<Int, Long>?,

    /**
     * role 用户角色
     */
    val role: Int,

    /**
     * 主持人UserId
     */
    @Suppress("unused")
    val compere: Long? = null,

    /**
     * 麦位锁
     */
    @SerializedName("lock_mic") val micLock: Int = 0,

    val ban: Boolean,
    /**
     * ktv 中的演唱者状态
     * */
    @SerializedName("singer_state") val ktvSingersState: Map<Long, KtvApi.SingerStateData>?,
    /**
     * ktv 房间道具数量
     * */
    @SerializedName("prop") val ktvProps: Map<String, KtvPropCount>?
) : RoomListResponse() {
    /**
     * 是否锁麦
     */
    fun isMicLock(): Boolean = micLock != 0
}
