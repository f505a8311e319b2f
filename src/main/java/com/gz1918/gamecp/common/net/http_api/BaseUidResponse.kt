/*
 * Adds a String uid field and converts it with toLongUid.
 */
package com.gz1918.gamecp.common.net.http_api

import com.gz1918.gamecp.common.toLongUid

open class BaseUidResponse : BaseApiResponse() {
    var uid: String = ""

    fun uidLong(): Long {
        return toLongUid(uid)
    }
}
