/*
 * Default message strings, one for each ErrorCode value.
 */
package com.gz1918.gamecp.common

object ErrorCodeMsg {
    var success_msg = "success"
    var error_msg = "system error"
    var tm_cloud_error = "tencent cloud server error"
}
