package com.gz1918.gamecp.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.File
import java.io.FileWriter
import java.io.IOException

object LogAdapter {

    /**
     * Appends each message's text (msg.obj, as DiskLogStrategy sends it) to logs_N.csv in folder.
     * N starts at 0 and goes up once a file has reached maxFileSize bytes, so no file grows much
     * past that size.
     */
    class WriteHandler(looper: Looper, private val folder: String, private val maxFileSize: Int) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            val content = msg.obj as? String ?: return
            try {
                FileWriter(logFile(), true).use { it.append(content) }
            } catch (e: IOException) {
                // Logging must not throw into the caller; the line is lost.
                android.util.Log.w("LogAdapter", "log write failed: ${e.message}")
            }
        }

        private fun logFile(): File {
            val dir = File(folder)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            var index = 0
            var file = File(dir, "logs_$index.csv")
            while (file.exists() && file.length() >= maxFileSize) {
                index++
                file = File(dir, "logs_$index.csv")
            }
            return file
        }
    }
}
