/*
 * User details attached to instant messages, filled by Gson from JSON.
 */
package com.gz1918.gamecp.session

import com.google.gson.annotations.SerializedName

data class ImUserInfo(val uid: String,
                      val sex: Int,
                      val nick: String,
                      @SerializedName("small_avatar") val header_img: String,
                      var role: Int?)
