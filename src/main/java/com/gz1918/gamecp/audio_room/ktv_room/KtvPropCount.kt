/*
 * Gson-mapped counts for one prop; countDown is read from the JSON key count_down.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import com.google.gson.annotations.SerializedName

data class KtvPropCount(
    val daily: Int,
    val sku: Int,
    @SerializedName("count_down") val countDown: Long,
    val limit: Int
)
