/*
 * Immutable basic user record, including game area, grade and role as integers.
 */
package com.gz1918.gamecp.me

data class UserInfo(val age: Int, val city: String, val game_area: Int, val game_grade: Int, val nick: String, val role: Int, val sex: Int, val small_avatar: String, val uid: String) {
}
