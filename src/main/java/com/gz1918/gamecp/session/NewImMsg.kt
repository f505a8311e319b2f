/*
 * Pairs an optional chat message with an integer uri, and new_im_msg may be null.
 */
package com.gz1918.gamecp.session

data class NewImMsg(
    val new_im_msg: ChatMessage?,
    val uri: Int
)
