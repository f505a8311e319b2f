/*
 * Names user profile fields, each paired with a string key that is declared var and so can be
 * reassigned.
 */
package com.gz1918.gamecp.me

enum class UserBaseInfoKey(var key: String) {
    HEADIMAGE("Head_img"),
    AVATAR("small_avatar"),
    NICK("Nick"),
    SEX("Sex"),
    BIRTHDAY("Birthday"),
    CITY("City"),
    DECLARATION("Declaration"),
    PROVINCE("Province")
}
