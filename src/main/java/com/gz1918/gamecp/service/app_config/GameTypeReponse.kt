/*
 * Response wrapper for game types; product_config may be null.
 */
package com.gz1918.gamecp.service.app_config

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class GameTypeReponse(var product_config: List<GameTypeConfig>?): BaseApiResponse()
