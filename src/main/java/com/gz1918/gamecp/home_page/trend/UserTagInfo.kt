/*
 * Holds an id and six string-list tag categories as one immutable value.
 */
package com.gz1918.gamecp.home_page.trend

data class UserTagInfo(
    val _id: Long,
    val anchor: List<String>,
    val anime: List<String>,
    val find: List<String>,
    val hope: List<String>,
    val idol: List<String>,
    val self: List<String>
)
