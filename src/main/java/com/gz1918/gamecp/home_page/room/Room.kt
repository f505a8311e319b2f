package com.gz1918.gamecp.home_page.room

import com.gz1918.gamecp.audio_room.RoomType
import com.gz1918.gamecp.common.ui.BaseModel
import java.io.Serializable

/**
 * Serializing a Room with Java serialization also serializes site_info, so SiteInfo must be
 * Serializable too.
 */
data class Room(
    val room_id: Long, // 房间ID
    val root_id: String?, // 房间号
    var collect_status: Int?, // 收藏状态
    var can_send_order: Int?, // 是否可派单
    val icon: String?, // 房主头像URL
    val nick: String?, // 昵称
    val avator: String?, //头像URL
    val sex: Int, // 性别
    val age: Int?, // 年龄
    val online_count: Int?, // 在线人数
    var room_name: String?, // 房名
    val room_notice: String?, // 公告
    val open_status: Int?, // 是否公开
    val owner_uid: Long?, //房主ID
    var room_desc: String?, // 房描述
    val room_tips: String?, // 房间类型标签
    val site_info: List<SiteInfo>?, // 麦上用户信息
    val category: Int // 房间类型
) : BaseModel, Serializable {

    /**
     * Strips only line feeds, so "a\nb" becomes "ab"; carriage returns remain, and a null name
     * yields null.
     */
    val trimRoomName get() = room_name?.replace("\n", "")

    // 仅区分 KTV 房，其余类型均按语音直播房处理
    val roomType get() = if(category == RoomType.KTV.id) RoomType.KTV else RoomType.AUDIO_LIVE
}
