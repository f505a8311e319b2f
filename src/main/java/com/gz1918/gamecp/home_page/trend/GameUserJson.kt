package com.gz1918.gamecp.home_page.trend

/**
 * person
 */
data class GameUserJson(val active_date: Double,
                    val user_info: UserInfo,
                    val user_tag_info: UserTagInfo)
