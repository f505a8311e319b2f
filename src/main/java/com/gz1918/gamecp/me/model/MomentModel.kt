/*
 * One moment post as a list item; if_like, likes, cover and dateStr are var so they can change
 * after construction, while video, ratio, cover and dateStr may be null.
 */
package com.gz1918.gamecp.me.model

import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.me.UserInfo
import com.gz1918.gamecp.me.Video

class MomentModel(
        val _id: String,
        val check: Int,
        val recommend_time: Long,
        val comments: Int,
        val content: String,
        val create_time: Int,
        val friend_liked_status_rel: Int,
        val hot_num: Int,
        var if_like: Boolean,
        val img: List<String>,
        var likes: Int,
        val top: Int,
        val topic: List<String>,
        val user_info: UserInfo,
        val video: Video?,
        val ratio: List<Int>?,
        var cover: String?,
        var dateStr: String?
) : BaseModel
