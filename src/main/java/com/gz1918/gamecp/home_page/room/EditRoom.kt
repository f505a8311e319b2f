/*
 * Holds a room's editable fields and serializes itself to JSON with Gson.
 */
package com.gz1918.gamecp.home_page.room

import com.google.gson.Gson

data class EditRoom(
    val room_id: Long,
    var room_name: String?,
    var room_desc: String?,
    var icon: String? = null
) {
    fun toArgs() = Gson().toJson(this)
}
