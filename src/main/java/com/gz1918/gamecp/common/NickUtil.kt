/*
 * Shortens nicknames for display only: an empty nick gives 游客, and a 15-character nick with the
 * default 12 keeps its first 12.
 */
package com.gz1918.gamecp.common

import kotlin.jvm.JvmStatic

object NickUtil {
    // 只是展示的过程中，不改用户昵称
    @JvmStatic
    fun maxLengthNick(nick: String, length: Int = 12): String {
        return when {
            nick.isEmpty() -> "游客"
            nick.length > length -> nick.slice(0..length - 1)
            else -> nick
        }
    }
}
