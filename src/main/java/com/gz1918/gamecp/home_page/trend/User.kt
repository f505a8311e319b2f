/*
 * Implements java.io.Serializable, and every property here is an Int or String, which are
 * serializable too.
 */
package com.gz1918.gamecp.home_page.trend

import java.io.Serializable

data class User(
    val age: Int,
    val game_area: Int,
    val game_grade: Int,
    val nick: String,
    val role: Int,
    val sex: Int,
    val small_avatar: String,
    val uid: String,
    val province: String,
    val city: String
): Serializable
