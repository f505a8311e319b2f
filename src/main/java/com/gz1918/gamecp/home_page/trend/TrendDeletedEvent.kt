/*
 * Event carrying the id of a deleted trend.
 */
package com.gz1918.gamecp.home_page.trend

data class TrendDeletedEvent(val id: String)
