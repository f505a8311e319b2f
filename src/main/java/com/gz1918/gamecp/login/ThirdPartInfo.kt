/*
 * Holds a third-party profile. platform is @Transient, so Java and transient-aware serialization
 * skip it. genderInt maps the two gender strings to SEX constants and returns 0 otherwise.
 */
package com.gz1918.gamecp.login

import com.gz1918.gamecp.service.user.SEX_FEMALE
import com.gz1918.gamecp.service.user.SEX_MALE

data class ThirdPartInfo (
    val uid: String,
    val name: String,
    val gender: String,
    val iconurl: String,
    val province: String,
    val city: String
) {
    @Transient
    var platform = ""

    fun genderInt(): Int {
        return when (gender) {
            "男" -> SEX_MALE
            "女" -> SEX_FEMALE
            else -> 0
        }
    }
}
