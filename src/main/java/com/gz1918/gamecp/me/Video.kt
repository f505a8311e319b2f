/*
 * Pairs a cover URL with a video URL as a plain value.
 */
package com.gz1918.gamecp.me

data class Video(
    val cover_url: String,
    val video_url: String
) {

}
