/*
 * Response body that carries a nullable list of integers named config.
 */
package com.gz1918.gamecp.me.model

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RechargeListResponse(
        val config: List<Int>?
) : BaseApiResponse()
