/*
 * Wraps the optional list of dispatch orders returned by the server.
 */
package com.gz1918.gamecp.order

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class DispatchOrderResponse(
    val order_infos: List<DispatchOrder>?
) : BaseApiResponse()
