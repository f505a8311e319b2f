/*
 * Models one trend post as a Serializable data class; SingleTrendResponse carries exactly one of
 * these as its moment_info payload.
 */
package com.gz1918.gamecp.home_page.trend

import com.gz1918.gamecp.me.model.ProductModel

import java.io.Serializable

/**
 * Only type, cover and imgCount have defaults, so callers may leave them out. Those three plus
 * if_like and likes are var and can change after construction. Only ratio and product_info may be
 * null.
 */
data class Moment(
    var type : Int = 3,
    var cover: String = "",
    var imgCount: Int = 0,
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
    val index_comment: List<Comment>,
    var likes: Int,
    val top: Int,
    val topic: List<String>,
    val user_info: User,
    val video: Video,
    val ratio: List<Int>?,
    val product_info: ProductModel?,
) : Serializable
