/*
 * Banner entry: display picks its list, go_path its click target.
 */
package com.gz1918.gamecp.home_page

data class BannerItem(
    val name: String,
    val go_path: Int,
    val place: String,
    val img: String,
    val display: Int
)
