/*
 * Describes one game type from the product config response. SerializedName maps bg and gameGrade
 * to their snake_case JSON keys, and Serializable lets instances be passed as serialized extras.
 */
package com.gz1918.gamecp.service.app_config

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GameTypeConfig(
    val name: String,
    val unit: String,
    val icon: String? = null,
    @SerializedName("bg_img")
    val bg: String? = null,
    val group: String = "",
    val img: Int = 0,
    @SerializedName("game_grade")
    val gameGrade: Int = 0,
    val tags: Int = 0,
    val desc: Int = 0,
    val voice: Int = 0
) : Serializable
