/*
 * Response envelope whose nullable details is passed unchanged to fetchDetail's success callback.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class ServiceDetailResponse(val details: ServiceDetail?) : BaseApiResponse()
