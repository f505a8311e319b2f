/*
 * Wraps the sessions returned by the API; infos may be null when none arrive.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class SessionBaseResponse(val infos:List<SessionInfo>?):BaseApiResponse()
