/*
 * Adds a string-to-Long map to the base API response.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

data class activeDataResponse(val data: HashMap<String,Long>):BaseApiResponse() {
}
