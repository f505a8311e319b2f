/*
 * Holds a user's profile fields as the API returns them, with uid kept as a string.
 */
package com.gz1918.gamecp.session

data class UserInfo(
        val age: Int,
        val city: String,
        val game_area: Int,
        val game_grade: Int,
        val nick: String,
        val role: Int,
        val sex: Int,
        val small_avatar: String,
        val uid: String
)
