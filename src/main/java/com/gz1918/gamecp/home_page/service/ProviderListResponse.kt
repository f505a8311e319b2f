/*
 * Response body for the provider list. A null partners list is treated as empty.
 */
package com.gz1918.gamecp.home_page.service

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class ProviderListResponse (
    val partners: List<ProviderInfo>?
) : BaseApiResponse()
