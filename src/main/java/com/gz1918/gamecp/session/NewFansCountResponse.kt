/*
 * API response that adds a single count of new fans to BaseApiResponse.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class NewFansCountResponse(
    val count: Int
) : BaseApiResponse()
