package com.gz1918.gamecp.common

/**
 * @param imageUrl 图片地址.
 * @param width 图片的宽.
 * @param height 图片的高.
 * @param quality 图片质量.
 * @return 处理后的 Url.
 */
fun imageFitSize(imageUrl: String, width: Int, height: Int, quality: Int = 95): String {
    // Adds the resize query after '?', so removeSuffix can strip it again. imageFitSize also
    // forces jpg output.
    return "$imageUrl?imageView2/1/w/$width/h/$height/format/jpg/q/$quality"
}

fun normalFitSIze(imageUrl: String, width: Int, height: Int, quality: Int = 95): String {
    return "$imageUrl?imageView2/1/w/$width/h/$height/q/$quality"
}

/**
 * @param imageUrl 图片地址.
 * @return 去掉后缀后的图片地址.
 * */
fun removeSuffix(imageUrl: String): String {

    var url = imageUrl

    // Cuts from the first "?imageView". A URL without it is returned unchanged.
    val i = imageUrl.indexOf("?imageView")
    if (i >= 0) {
        url = imageUrl.substring(0, i)
    }

    return url
}
