/*
 * Downloads a URL to a local file on an IO coroutine and reports the file's path, or null on
 * failure, through a callback posted to the main thread. The lambda overload wraps its function in
 * a DownloadCallback and delegates to the other overload. Files are named by the MD5 of the URL,
 * so a file already on disk is reused without a request.
 */
package com.gz1918.gamecp.service.file

import android.os.Environment
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.service.file.videoupload.impl.TVCUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

fun downloadFile(url: String, dir: File? = null, callback: (String?) -> Unit) {
    downloadFile(url, dir, object : DownloadCallback {
        override fun onResponse(filePath: String?) {
            callback(filePath)
        }
    })
}

fun downloadFile(url: String, dir: File? = null, callback: DownloadCallback) {

    // 异步下载文件
    GlobalScope.launch(Dispatchers.IO) {
        // A given directory is used if it exists or can be created. Otherwise null is reported and
        // the coroutine ends before any request is made. Without a directory, external storage is
        // used.
        val my_dir = dir?.run {
            if (exists() || mkdir()) {
                this
            } else {
                callback.onResponse(null)
                return@launch
            }
        } ?: Environment.getExternalStorageDirectory()

        // Naming the file by the URL's hash lets a repeated download of the same URL find the
        // earlier file.
        val fileName = TVCUtils.string2Md5(url)
        val outputFile = File(my_dir, fileName)

        var parse_file_path = outputFile.absolutePath
        try {
            // An existing file is returned as it is, and its content is not checked.
            if (!outputFile.exists()) {
                // 发送请求
                val response = OkHttpClient()
                    .newCall(Request.Builder().url(url).build())
                    .execute()

                // 获取文件内容
                val inputStream = response.body()?.bytes()

                // 输出文件
                if (response.isSuccessful && inputStream != null && inputStream.isNotEmpty()) {
                    outputFile.createNewFile()
                    FileOutputStream(outputFile).use { os ->
                        os.write(inputStream)
                    }
                } else {
                    // An error status or an empty or missing body counts as a failure.
                    parse_file_path = null
                }
            }
        } catch (e: Exception) {
            // 下载失败
            Log.e("downloadFile", "failed $url exception $e")
            // A partly written file is removed so that a later call does not take it for a
            // finished download.
            parse_file_path = null
            if (outputFile.exists()) {
                outputFile.delete()
            }
        } finally {
            // This runs on success and failure alike, so each attempt that gets past the directory
            // check reports once on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                callback.onResponse(parse_file_path)
            }
        }
    }
}
