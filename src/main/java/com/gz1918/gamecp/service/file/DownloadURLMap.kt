package com.gz1918.gamecp.service.file

object DownloadURLMap {
    val url_map: MutableMap<Int, String> = mutableMapOf(
        2 to "https://file.appfiles.example",
        1 to "https://img.appfiles.example",
        4 to "https://video1.appfiles.example"
    )

    /**
     * Types missing from url_map fall back to the same host as type 2.
     */
    fun getUrl(type: Int): String {
        return url_map[type] ?: "https://file.appfiles.example"
    }
}
