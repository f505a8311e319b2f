/*
 * API response model that adds one id string to BaseApiResponse.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class AddCardResponse(
        val id: String
) : BaseApiResponse()
