/*
 * Response body carrying a nullable MessageInfo list, where null differs from empty.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class MessageInfoReponse(
    val message_info: List<MessageInfo>?
) : BaseApiResponse()
