/*
 * Quality levels for image compression. None has no entry in the size map.
 */
package com.gz1918.gamecp.service.file

enum class ImageCompressQualityLevel {
    None, Higher, Middle, Low
}
