package com.gz1918.gamecp.service.user

/**
 * 获取用户信息接口返回数据结构
 */
data class UserBaseInfo(
    val u_base_info: UserInfo,
    val user_game_info: UserGameInfo?
)
