/*
 * Wraps a moment's comments in moment_detail on top of BaseApiResponse.
 */
package com.gz1918.gamecp.home_page.comments

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class MomentCommentsResponse(
    val moment_detail: List<MomentComment>
):BaseApiResponse()
