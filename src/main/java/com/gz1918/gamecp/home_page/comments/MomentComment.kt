package com.gz1918.gamecp.home_page.comments

data class MomentComment(
    val comment_id: String,
    val comment_content: String,
    var comment_reply: List<CommentReply>?,
    val create_time: Int,
    val user_info: CommentUser,
    var if_like: Boolean,
    var likes: Int
) {
    /**
     * Counts the comment itself plus its replies, so null replies gives 1 and two replies gives 3.
     */
    fun getSumCount(): Int = (comment_reply?.size ?: 0) + 1
}
