/*
 * Server reply for a recharge: WeChat pay parameters plus the order id that confirm sends back.
 */
package com.gz1918.gamecp.wxapi

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class WXPayResponse(
    val data: WxPayParams,
    val order_id: String
): BaseApiResponse()
