/*
 * Immutable instant message between two users, whose tips property gives a one-line preview chosen
 * by the message type.
 */
package com.gz1918.gamecp.session

data class ImMsg(val from: ImUserInfo,
                 val to: ImUserInfo,
                 val type: Int,
                 val content: String,
                 val date: Int,
                 val read_status: String,
                 val msg_id: String) {

    /**
     * Text messages preview their content; voice and image get fixed labels, and every other type
     * falls to the unknown label.
     */
    val tips: String
        get() = when (type) {
            MessgageTypeText -> {
                content
            }
            MessgageTypeVoice -> {
                "[语音]"
            }
            MessgageTypeImage -> {
                "[图片]"
            }
            else -> "[未知类型]"
        }
}
