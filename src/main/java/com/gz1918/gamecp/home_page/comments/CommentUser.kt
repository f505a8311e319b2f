/*
 * Immutable user profile record; as a data class it compares and copies by value.
 */
package com.gz1918.gamecp.home_page.comments

data class CommentUser(val uid: String, val age: Int, val small_avatar: String, val nick: String,
                       val game_area: Int?, val game_grade: Int?, val role: Int, val sex: Int
)
