/*
 * Response body for the order message list, where order_msgs may be null.
 */
package com.gz1918.gamecp.order

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class OrderMsgsResponse(val order_msgs: List<OrderMsg>?) : BaseApiResponse()
