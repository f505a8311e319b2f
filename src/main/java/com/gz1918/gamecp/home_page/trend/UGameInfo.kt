/*
 * Describes one game entry, pairing a typed Args object with a game_args string.
 */
package com.gz1918.gamecp.home_page.trend

data class UGameInfo(
    val args: Args,
    val game_args: String,
    val game_type: Int,
    val id: String,
    val must: Boolean
)
