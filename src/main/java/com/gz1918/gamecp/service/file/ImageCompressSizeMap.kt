/*
 * Looks up target image dimensions for a compression level. Levels missing from the map, such as
 * None, fall back to the low width.
 */
package com.gz1918.gamecp.service.file

object ImageCompressSizeMap {
    var size_map: MutableMap<ImageCompressQualityLevel, Int> = mutableMapOf(
        ImageCompressQualityLevel.Low to ImageCompressQualitySize.LowQualityWidth,
        ImageCompressQualityLevel.Middle to ImageCompressQualitySize.MiddleQualityWidth,
        ImageCompressQualityLevel.Higher to ImageCompressQualitySize.HigherQualityWidth,
    )

    fun getWidthSize(level: ImageCompressQualityLevel): Int {
        return size_map[level] ?: ImageCompressQualitySize.LowQualityWidth
    }

    fun getHeightSize(level: ImageCompressQualityLevel): Int {
        // Height is the width times 1.5, truncated to an integer. For example, Middle gives 640 by
        // 960, and Low gives 300 by 450.
        return (getWidthSize(level) * 1.5).toInt()
    }
}
