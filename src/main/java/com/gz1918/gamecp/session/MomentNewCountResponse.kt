/*
 * Response body adding new comment and like counts to the base response.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class MomentNewCountResponse (
        val comment_count : Int,
        val like_count : Int
): BaseApiResponse()
