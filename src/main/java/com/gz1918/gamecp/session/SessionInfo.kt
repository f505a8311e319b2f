/*
 * Describes one conversation: peer, last message and date, status, and a mutable unread count.
 */
package com.gz1918.gamecp.session

data class SessionInfo(
        val peer_info: ImUserInfo,
        val last_date: Int,
        val last_immsg: ImMsg?,
        var unread_count: Int,
        val session_status: Int
)
