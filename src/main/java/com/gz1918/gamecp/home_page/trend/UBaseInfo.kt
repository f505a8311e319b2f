/*
 * Holds a user's base profile from the trend data, including location, avatar, match status and a
 * nested VoiceDesc.
 */
package com.gz1918.gamecp.home_page.trend

data class UBaseInfo(
    val age: Int,
    val birthday: String,
    val city: String,
    val city_id: Int,
    val disable_match_status: Boolean,
    val dispatch_class_name: String,
    val nick: String,
    val province: String,
    val robot: Int,
    val sex: Int,
    val small_avatar: String,
    val uid: String,
    val voice_desc: VoiceDesc
)
