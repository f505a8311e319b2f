/*
 * Holds one official conversation's peer info and its unread count.
 */
package com.gz1918.gamecp.session

data class OfficalSeesion(
        val peer_info: ImUserInfo,
        val unread_count: Int

)
