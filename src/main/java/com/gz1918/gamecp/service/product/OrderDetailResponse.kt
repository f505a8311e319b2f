/*
 * Order detail reply: the Order plus order_num from JSON, on top of BaseApiResponse.
 */
package com.gz1918.gamecp.service.product

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class OrderDetailResponse(
        val order: Order,
        @SerializedName("order_num") val orderNum: Int
): BaseApiResponse()
