/*
 * Wraps two order API calls, each building a fresh ApiRequest and turning its outcome into caller
 * callbacks: a GET for order details and a POST to change an order's status.
 */
package com.gz1918.gamecp.service.product

import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

class OrderService {
    // 查询订单详情
    fun queryOrderDetail(orderId: String, failedCallback: () -> Unit = {}, successCallback: (OrderDetailResponse) -> Unit) {
        ApiRequest()
            .path("/api2/finance/order/detail")
            .addParam("order_id", orderId)
            .get(ApiRequest.Parameters(
                OrderDetailResponse::class.java,
                desc = "查询订单详情",
                onFailed = failedCallback
            )) {
                // On success the parsed OrderDetailResponse goes straight to the caller; on
                // failure failedCallback runs, which does nothing by default.
                successCallback(it)
            }
    }
    // 更新订单状态
    fun updateOrderStatus(orderId: String, status: Int, resultCallback: (Boolean) -> Unit) {
        ApiRequest()
            .path("/api2/finance/order/status")
            .addParam("order_id", orderId)
            .addParam("status", status)
            .post(ApiRequest.Parameters(
                BaseApiResponse::class.java,
                desc = "修改订单状态",
                onFailed = {
                    resultCallback.invoke(false)
                }
            )) {
                // Only success or failure is reported; the BaseApiResponse body is dropped, so
                // callers see just true or false.
                resultCallback.invoke(true)
            }
    }
}
