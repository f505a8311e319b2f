/*
 * Gson fills this response from the JSON keys named in @SerializedName; momentInfo may be null,
 * lastId is non-null.
 */
package com.gz1918.gamecp.home_page.trend

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class TrendsResponse(
    @SerializedName("moment_info")
    val momentInfo: List<Moment>?,
    @SerializedName("last_id")
    val lastId: String
): BaseApiResponse()
