package com.gz1918.gamecp.order

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/*
 * 订单消息未读数返回
 */
data class OrderMsgUnreadCountResponse(val count: Int) : BaseApiResponse()
