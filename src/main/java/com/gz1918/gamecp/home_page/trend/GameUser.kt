package com.gz1918.gamecp.home_page.trend

/**
 * game user
 */
data class GameUser(val nick:String, val avatar:String)
