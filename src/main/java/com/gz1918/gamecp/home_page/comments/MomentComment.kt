/*
 * Models a moment comment with its replies and like state, plus helpers that format second
 * timestamps as dates and build the signed-in user's CommentUser from the account service.
 */
package com.gz1918.gamecp.home_page.comments

import com.gz1918.gamecp.service.ServiceFactory
import java.text.SimpleDateFormat
import java.util.Date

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
     * Counts the comment plus its replies, so three replies give 4 and null replies give 1.
     */
    fun getSumCount(): Int = (comment_reply?.size ?: 0) + 1
}

/**
 * Widens to Long before scaling seconds to milliseconds, so the multiply cannot overflow Int.
 */
fun Int.dateFormat(): String = SimpleDateFormat("yyyy-MM-dd").format(Date(this.toLong() * 1000))

fun myCommentInfo(): CommentUser {
    val baseInfo = ServiceFactory.accountService.getMyUserInfo().u_base_info
    val gameInfo = ServiceFactory.accountService.getMyUserInfo().user_game_info
    // Game details come from the first game card, if any
    val args = gameInfo?.game_cards?.firstOrNull()?.args
    return CommentUser(
        uid = baseInfo?.uid!!.toString(),
        age = baseInfo.age,
        small_avatar = baseInfo.head_img,
        nick = baseInfo.nick,
        game_area = args?.game_area,
        game_grade = args?.game_grade,
        role = 0,
        sex = baseInfo.sex
    )
}
