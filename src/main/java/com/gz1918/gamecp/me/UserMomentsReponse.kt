/*
 * Extends the base API response with a nullable moment list and last_id.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.me.model.MomentModel

data class UserMomentsReponse(val moment_info: List<MomentModel>?,
    val last_id:String):BaseApiResponse(){
}
