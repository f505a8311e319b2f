/*
 * Disk log strategy that prefixes each message with the process id and thread id before writing.
 */
package com.gz1918.gamecp.common

import android.os.Handler
import com.orhanobut.logger.DiskLogStrategy

class CPDiskLogStrategy(handler: Handler) : DiskLogStrategy(handler) {
    override fun log(level: Int, tag: String?, message: String) {
        // For pid 1234 on thread 2, "hello" is written as "1234-2 hello".
        super.log(
            level,
            tag,
            "${android.os.Process.myPid()}-${Thread.currentThread().id} $message"
        )
    }
}
