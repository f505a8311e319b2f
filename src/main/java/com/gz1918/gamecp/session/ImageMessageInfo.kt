/*
 * Holds an image message's path and pixel dimensions.
 */
package com.gz1918.gamecp.session

data class ImageMessageInfo(val path: String,
                            val height: Int,
                            val width: Int) {
    /**
     * Builds a new instance with the same three values, matching the data class copy().
     */
    fun clone(): ImageMessageInfo {
        return ImageMessageInfo(path, height,width)
    }
}
