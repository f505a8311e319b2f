/*
 * Pairs a voice clip's URL with its length in seconds.
 */
package com.gz1918.gamecp.home_page.trend

data class VoiceDesc(
    val seconds: Int,
    val url: String
)
