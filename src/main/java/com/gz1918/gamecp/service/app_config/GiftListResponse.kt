/*
 * Carries the gift list returned by the server, where the list itself may be null.
 */
package com.gz1918.gamecp.service.app_config

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class GiftListResponse(val gifts: List<GiftItem>? ): BaseApiResponse()
