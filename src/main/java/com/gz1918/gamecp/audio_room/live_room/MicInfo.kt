/*
 * Immutable record of a user on a mic seat or in the queue, with a factory that flattens a
 * UserBaseInfo into its fields.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.service.user.UserBaseInfo

/**
 * 麦上或者队列中的用户信息
 */
data class MicInfo(
    val uid: Long,
    val avatar: String,
    val nick: String,
    val sex: Int,
    val isStreaming: Boolean //是否正在直播
) {
    companion object {
        /**
         * UserBaseInfo carries no streaming state, so the caller supplies isStreaming separately.
         */
        fun fromUserInfo(info: UserBaseInfo, isStreaming: Boolean): MicInfo {
            return MicInfo(info.u_base_info.uid, info.u_base_info.head_img, info.u_base_info.nick, info.u_base_info.sex, isStreaming)
        }
    }
}
