/*
 * Target widths for the higher, middle and low compression levels.
 */
package com.gz1918.gamecp.service.file

object ImageCompressQualitySize {
    const val HigherQualityWidth = 1080
    const val MiddleQualityWidth = 640
    const val LowQualityWidth = 300
}
