/*
 * Response body carrying a nullable ChatMessage list, where null differs from empty.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class MessagesResponse(
    val im_msgs: List<ChatMessage>?
) : BaseApiResponse()
