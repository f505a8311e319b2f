/*
 * Response wrapper for the tag config; configs may be null.
 */
package com.gz1918.gamecp.service.app_config

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class GameTagResponse(val configs: List<GameTagConfig>?): BaseApiResponse()
