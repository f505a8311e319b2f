/*
 * Holds the message id and timestamp that the API returns for a sent message.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class SendMessageResponse(val msg_id: String, val timestamp: Int) : BaseApiResponse()
