package com.gz1918.gamecp.service.user

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/**
 * 关注数据
 */
data class FollowDataResponse(
    var followers: Int,
    var following: Int
) : BaseApiResponse()
