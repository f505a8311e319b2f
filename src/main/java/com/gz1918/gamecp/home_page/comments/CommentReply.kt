/*
 * Immutable value holding one reply's text, creation time, author and the nickname it answers.
 */
package com.gz1918.gamecp.home_page.comments

data class CommentReply(
    val reply_content: String,
    val reply_create_time: Int,
    val reply_user_info: CommentUser,
    val reply_to_uid_nick: String
)
