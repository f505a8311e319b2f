/*
 * Numeric result codes that are looked up by ErrorMsgString.
 */
package com.gz1918.gamecp.common

object ErrorCode {
    var success = 0
    var error = 1
    /**
     * This shifts 1 left by 22 places, giving 4194304.
     */
    var error_tm_cloud = 1 shl 22
}
