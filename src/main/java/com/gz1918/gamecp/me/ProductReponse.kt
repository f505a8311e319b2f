/*
 * API response carrying a product list, which may be null.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.me.model.ProductModel

data class ProductReponse(val products: List<ProductModel>?) : BaseApiResponse()
