/*
 * Response body for the signed-URL request, adding sign_url to the base API fields.
 */
package com.gz1918.gamecp.service.file

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class SignUrlResponse(
    val sign_url: String
) : BaseApiResponse()
