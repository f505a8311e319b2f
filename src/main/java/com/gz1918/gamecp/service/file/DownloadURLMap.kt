/*
 * Maps file type codes to download base URLs. getUrl falls back to the FILE_TYPE_FILE URL for any
 * type missing from the map.
 */
package com.gz1918.gamecp.service.file

object DownloadURLMap {
    val url_map: MutableMap<Int, String> = mutableMapOf(
        FILE_TYPE_FILE to "https://file.appfiles.example",
        FILE_TYPE_IMG to "https://img.appfiles.example",
        FILE_TYPE_VIDEO to "https://video1.appfiles.example"
    )

    fun getUrl(type: Int): String {
        return url_map[type] ?: "https://file.appfiles.example"
    }
}
