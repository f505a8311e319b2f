/*
 * Holds a voice clip's file path and length in seconds; clone returns an equal copy.
 */
package com.gz1918.gamecp.session

data class VoiceMessageInfo(val path: String, val seconds: Int) {
    fun clone(): VoiceMessageInfo {
        return VoiceMessageInfo(path, seconds)
    }
}
