/*
 * Holds an id paired with a liked or not-liked flag, as immutable data.
 */
package com.gz1918.gamecp.home_page.trend

data class TrendLikeEvent(
    val id: String,
    val isLike: Boolean
)
