/*
 * Phone login reply: a token and a first flag, plus BaseUidResponse fields.
 */
package com.gz1918.gamecp.login

import com.gz1918.gamecp.common.net.http_api.BaseUidResponse

data class PhoneLoginResponse(
        val token: String,
        val first: Boolean
) : BaseUidResponse()
