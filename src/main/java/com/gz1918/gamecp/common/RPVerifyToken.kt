/*
 * Server response carrying the token that starts the verification SDK.
 */
package com.gz1918.gamecp.common

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RPVerifyToken(
        val token: String
) : BaseApiResponse()
