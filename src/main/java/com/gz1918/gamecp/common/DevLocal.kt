/*
 * Holds a single flag, fixed to false.
 */
package com.gz1918.gamecp.common

object DevLocal {
    val usePushTag = false
}
