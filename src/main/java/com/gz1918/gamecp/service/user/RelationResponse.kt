/*
 * Follow-relationship response whose liked_status_rel is meant to hold NORMAL, FOLLOW or FRIEND.
 */
package com.gz1918.gamecp.service.user

import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/**
 * 关系 Response
 */
data class RelationResponse(var liked_status_rel: Int) : BaseApiResponse() {
    /**
     * Nothing in the class checks these values, so liked_status_rel can hold any Int.
     */
    companion object {
        /**
         * 未关注
         */
        const val NORMAL = 0

        /**
         * 关注
         */
        const val FOLLOW = 1

        /**
         * 双方互相关注
         */
        const val FRIEND = 2
    }
}
