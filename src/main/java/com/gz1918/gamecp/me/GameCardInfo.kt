/*
 * Mutable data holder for game area, grade, and optional screen list.
 */
package com.gz1918.gamecp.me

data class GameCardInfo(
        var game_area: Int,
        var game_grade: Int,
        var game_screens: List<String>?
)
