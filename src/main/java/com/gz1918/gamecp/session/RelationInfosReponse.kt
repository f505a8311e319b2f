/*
 * Response whose data field is a list of related users and may be null.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class RelationInfosReponse(
    val data: List<RelationUser>?
) : BaseApiResponse()
