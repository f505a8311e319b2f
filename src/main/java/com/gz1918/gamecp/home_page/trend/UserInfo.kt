/*
 * Combines one user's base profile with a list of their game entries.
 */
package com.gz1918.gamecp.home_page.trend

data class UserInfo(
    val u_base_info: UBaseInfo,
    val u_game_info: List<UGameInfo>
)
