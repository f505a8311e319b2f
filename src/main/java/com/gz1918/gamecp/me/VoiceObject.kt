/*
 * Pairs a path string with a whole number of seconds.
 */
package com.gz1918.gamecp.me

data class VoiceObject(
    val path: String,
    val seconds: Int
)
