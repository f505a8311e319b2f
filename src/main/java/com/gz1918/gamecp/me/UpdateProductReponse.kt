/*
 * API response for a product update: the product id and an optional icon.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class UpdateProductReponse(
        val product_id: String,
        val icon: String?) : BaseApiResponse()
