/*
 * Serializable value with video and cover URLs read from snake_case JSON keys, plus a nullable
 * ratio.
 */
package com.gz1918.gamecp.home_page.trend

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Video(
    @SerializedName("video_url")
    val videoUrl: String,
    @SerializedName("cover_url")
    val coverUrl: String,
    val ratio: Int?
) : Serializable
