/*
 * Immutable record of one message entry with ids, text, image, creation time, type code and user
 * info.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.ui.BaseModel

data class MessageInfo(
    val comment_id: String,
    val content: String,
    val create_time: Int,
    val from_uid: Int,
    val img: String,
    val moment_id: String,
    val to_uid: Int,
    val type: Int,
    val user_info: UserInfo
) : BaseModel {


}
