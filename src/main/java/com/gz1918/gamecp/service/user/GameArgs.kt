/*
 * Optional per-game settings of a card; any field may be null.
 */
package com.gz1918.gamecp.service.user

data class GameArgs(
    val game_area: Int?,
    val game_grade: Int?,
    val life_heros2: List<String>?,
    val preferred_roles: List<Int>?,
    val game_screens: List<String>?
)
