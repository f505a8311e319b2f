/*
 * Carries the nullable product list from an API reply on top of the BaseApiResponse fields.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class GameSeivicesReponse(
    val products: List<GameSeivice>?
) : BaseApiResponse()
