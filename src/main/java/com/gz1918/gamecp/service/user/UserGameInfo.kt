/*
 * Game section of UserBaseInfo; game_cards may be null rather than just empty.
 */
package com.gz1918.gamecp.service.user

data class UserGameInfo(
    val game_cards: List<GameCard>?
)
