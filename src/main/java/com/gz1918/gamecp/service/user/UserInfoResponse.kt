package com.gz1918.gamecp.service.user

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/**
 * 用户信息接口的返回结果
 */
data class UserInfoResponse(val user_all_info: UserBaseInfo) : BaseApiResponse()
