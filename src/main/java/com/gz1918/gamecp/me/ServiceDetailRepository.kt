/*
 * Fetches one product's detail over HTTP GET and hands the nullable result, or a failure signal,
 * to caller callbacks.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.ApiRequest

class ServiceDetailRepository {
    companion object {
        private const val API_DETAIL = "/api2/finance/product/detail"
    }

    /**
     * Holds the id of the latest request started, set before the request is sent.
     */
    var productId = ""

    /**
     * Both callbacks default to no-ops, so callers may omit either.
     */
    fun fetchDetail(productId: String, onError: () -> Unit = {}, onSuccess: (ServiceDetail?) -> Unit = {}) {
        this.productId = productId
        ApiRequest()
            .path(API_DETAIL)
            .addParam("product_id", productId)
            .get(
                ApiRequest.Parameters(ServiceDetailResponse::class.java, false, "\u83b7\u53d6\u670d\u52a1\u8be6\u60c5",
                    onFailed = { onError.invoke() }
                )
            ) { onSuccess.invoke(it.details) }
    }
}
