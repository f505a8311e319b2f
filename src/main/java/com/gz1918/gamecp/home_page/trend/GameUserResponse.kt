/*
 * Gson maps a reply's "data" array to gameUsers and its "total" field, kept as a string, to total.
 */
package com.gz1918.gamecp.home_page.trend

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class GameUserResponse(
    @SerializedName("data")
    val gameUsers: List<GameUserJson>,
    @SerializedName("total")
    val total: String
) : BaseApiResponse() {
}
