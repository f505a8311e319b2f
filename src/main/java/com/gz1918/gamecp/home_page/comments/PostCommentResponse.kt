/*
 * Server reply to a posted comment or reply, carrying the new comment's id.
 */
package com.gz1918.gamecp.home_page.comments

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class PostCommentResponse(val comment_id: String) : BaseApiResponse()
