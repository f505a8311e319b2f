/*
 * Response body carrying the temporary upload credentials in token_info.
 */
package com.gz1918.gamecp.service.file

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class UploaderBaseInfoResponse(
    val token_info: UploaderTokenInfo
) : BaseApiResponse()
