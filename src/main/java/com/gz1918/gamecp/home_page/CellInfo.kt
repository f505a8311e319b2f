package com.gz1918.gamecp.home_page

/**
 * cellDetail and itemId are var so they can be updated after creation.
 */
data class CellInfo(
    val cellTitle: String,
    val cellIcon: Int,
    var cellDetail: String = "",
    var itemId: Int = 0
)
