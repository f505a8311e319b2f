/*
 * Callback that receives either the fetched user info or a failure code with a message.
 */
package com.gz1918.gamecp.service.user

interface QueryUserInfoCallback {
    fun onGetUserinfo(info: UserBaseInfo)

    fun onFailed(result: Int, error_msg: String)
}
