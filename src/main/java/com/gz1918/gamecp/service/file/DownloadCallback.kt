/*
 * Receives the local path of a downloaded file, or null when the download fails.
 */
package com.gz1918.gamecp.service.file

interface DownloadCallback {
    fun onResponse(filePath: String?)
}
