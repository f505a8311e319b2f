/*
 * Routes app logging through Logger with two adapters: a console one that shows thread info, five
 * stack frames and the YLog tag, and a CSV disk one whose writes go through a handler on its own
 * background thread. initialize registers both adapters. The level methods each forward to
 * Logger.log with an Android priority, the caller's tag and the message, and only e can pass a
 * throwable instead of text.
 */
package com.gz1918.gamecp.common

import android.content.Context
import android.os.HandlerThread
import android.util.Log as AndroidLog
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import java.io.File

/**
 * 日志.
 */
object Log {

    /**
     * Both adapters use this tag, so console and CSV output carry the same tag.
     */
    private val commonTag = "YLog"

    /**
     * 初始化.
     */
    fun initialize(context: Context) {
        initAndroidLogAdapter()
        initDiskAdapter(context)
    }

    private fun initAndroidLogAdapter() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(5)
                .methodOffset(1)
                .tag(commonTag)
                .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    private fun initDiskAdapter(context: Context) {
        val file = File(context.getExternalFilesDir(null), "logger")
        val handlerThread = HandlerThread("CPFileLogger.$file")
        // The thread is started before its looper is read, because HandlerThread.getLooper returns
        // null for a thread that has not started.
        handlerThread.start()

        val handler = LogAdapter.WriteHandler(handlerThread.looper, file.absolutePath, 512000)
        val diskLogStrategy = CPDiskLogStrategy(handler)

        val formatStrategy = CsvFormatStrategy.newBuilder()
                .tag(commonTag)
                .logStrategy(diskLogStrategy)
                .build()
        Logger.addLogAdapter(object : DiskLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                // This filter drops VERBOSE from the file, so v() output reaches only the console
                // adapter.
                return priority >= AndroidLog.DEBUG
            }
        })
    }

    /**
     * 调试日志-详细日志.
     */
    fun v(tag: String, msg: String) {
        Logger.log(AndroidLog.VERBOSE, tag, msg, null)
    }

    /**
     * 调试日志.
     */
    fun d(tag: String, msg: String) {
        Logger.log(AndroidLog.DEBUG, tag, msg, null)
    }

    /**
     * 普通日志.
     */
    fun i(tag: String, msg: String) {
        Logger.log(AndroidLog.INFO, tag, msg, null)
    }

    /**
     * 警告日志.
     */
    fun w(tag: String, msg: String) {
        Logger.log(AndroidLog.WARN, tag, msg, null)
    }

    /**
     * 错误日志.
     */
    fun e(tag: String, msg: Any?) {
        // msg如果是 Throwable 类型则使用 Logger 提供的附带堆栈信息的功能
        if (msg is Throwable) {
            // The message is null here, and Logger formats the throwable's stack trace instead.
            Logger.log(AndroidLog.ERROR, tag, null, msg)
        } else {
            Logger.log(AndroidLog.ERROR, tag, "$msg", null)
        }
    }
}
