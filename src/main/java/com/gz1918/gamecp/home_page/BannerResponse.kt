/*
 * Response from the banner endpoint, holding a nullable banner list.
 */
package com.gz1918.gamecp.home_page

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class BannerResponse(
    val banners: List<BannerItem>?
) : BaseApiResponse()
