package com.gz1918.gamecp.service.file.videoupload.impl

import java.security.MessageDigest

object TVCUtils {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes, 32 characters long.
     */
    fun string2Md5(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
