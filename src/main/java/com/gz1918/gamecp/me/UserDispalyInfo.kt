/*
 * Immutable user profile fields for display, with sex and age held as numbers.
 */
package com.gz1918.gamecp.me

data class UserDispalyInfo(val uid: String, val nick: String, val small_avatar: String, val sex: Int, val star: String, val age: Int, val city: String, val declaration: String) {

}
