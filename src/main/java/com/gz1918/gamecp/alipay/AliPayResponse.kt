/*
 * Server reply to a recharge request: order id plus SDK payload.
 */
package com.gz1918.gamecp.alipay

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class AliPayResponse(val order_id: String, val data: String) : BaseApiResponse()
