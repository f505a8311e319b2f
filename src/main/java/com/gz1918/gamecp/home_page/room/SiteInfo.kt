/*
 * Gson model with site, nick and sex, plus an avatar read from the "Avator" key.
 */
package com.gz1918.gamecp.home_page.room

import com.google.gson.annotations.SerializedName

data class SiteInfo(
    val site: Int,
    @SerializedName("Avator")
    val avatar: String,
    val nick: String,
    val sex: Int
)
