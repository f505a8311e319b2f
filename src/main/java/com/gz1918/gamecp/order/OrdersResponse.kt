/*
 * API response whose order list may be null as well as empty.
 */
package com.gz1918.gamecp.order

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.service.product.Order

data class OrdersResponse(
        val orders: List<Order>?
) : BaseApiResponse()
