/*
 * Maps ErrorCode values to their ErrorCodeMsg strings.
 */
package com.gz1918.gamecp.common

object ErrorMsgString {
    /**
     * The map copies the values at object initialization, so later changes to the ErrorCode or
     * ErrorCodeMsg vars do not reach it.
     */
    var msg_map: MutableMap<Int, String> = mutableMapOf(
        ErrorCode.success to ErrorCodeMsg.success_msg,
        ErrorCode.error to ErrorCodeMsg.error_msg,
        ErrorCode.error_tm_cloud to ErrorCodeMsg.tm_cloud_error
    )

    /**
     * getErrorMsg(4194304) returns the cloud-server message, and an unmapped code such as 7
     * returns "".
     */
    fun getErrorMsg(error_code: Int): String {
        return msg_map[error_code] ?: ""
    }
}
