/*
 * Immutable holder for a background image, area, grade, screen list and preferred roles.
 */
package com.gz1918.gamecp.home_page.trend

data class Args(val bg_img: String,
                val game_area: Int,
                val game_grade: Int,
                val game_screens: List<String>,
                val preferred_roles: List<String>)
