/*
 * Gson maps the moment_info JSON field, named through SerializedName, into one Moment on this
 * response.
 */
package com.gz1918.gamecp.home_page.trend

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class SingleTrendResponse(
    @SerializedName("moment_info")
    val momentInfo: Moment
) : BaseApiResponse()
