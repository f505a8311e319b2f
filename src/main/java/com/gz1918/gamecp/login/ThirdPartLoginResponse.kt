/*
 * Quick-login reply, where first marks an account needing registration info.
 */
package com.gz1918.gamecp.login

import com.gz1918.gamecp.common.net.http_api.BaseUidResponse

data class ThirdPartLoginResponse (
    val first: Boolean,
    val token: String
) : BaseUidResponse()
