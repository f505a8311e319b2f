/*
 * Room record read from JSON by Gson, with @SerializedName mapping the snake_case keys. Numeric
 * flags default to 0. compere is declared outside the constructor, so it is not part of equals,
 * hashCode, toString or copy.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.google.gson.annotations.SerializedName

data class RoomInfo(
    @SerializedName("room_id")
    val roomId: String,
    @SerializedName("owner_uid")
    val owner: Long,
    @SerializedName("room_name")
    var roomName: String,
    @SerializedName("room_desc")
    var desc: String,
    var icon: String,
    @SerializedName("online_count")
    val onlineCount: Int = 0,
    @SerializedName("collect_status")
    var collectStatus: Int = 0,
    @SerializedName("open_status")
    val openStatus: Int = 0,
    @SerializedName("root_id")
    var rootId: String? = null,
    @SerializedName("can_send_order")
    var canSendOrder: Int = 0
) {
    var compere: Long? = null

    /**
     * Removes every newline; for example "a\nb" becomes "ab".
     */
    val trimRoomName: String?
        get() = roomName.replace("\n", "")

    /**
     * Any non-zero openStatus counts as live.
     */
    val isLiving: Boolean
        get() = openStatus != 0
}
