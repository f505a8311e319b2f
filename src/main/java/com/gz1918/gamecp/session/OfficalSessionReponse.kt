/*
 * Response body carrying a nullable list of official conversations.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class OfficalSessionReponse(val infos: List<OfficalSeesion>?) : BaseApiResponse(
) {
}
