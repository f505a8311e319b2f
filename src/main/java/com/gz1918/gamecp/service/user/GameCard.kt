/*
 * One game card of a user: its id, game type and settings.
 */
package com.gz1918.gamecp.service.user

data class GameCard(
    val id: String,
    val game_type: Int,
    val args: GameArgs
)
