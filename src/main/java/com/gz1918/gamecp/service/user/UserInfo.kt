/*
 * Holds a user's profile as fields read from an API response, with Gson mapping the JSON keys
 * short_id and small_avatar onto short_uid and head_img. Integer codes for sex and role sit beside
 * it, and the helper methods compare the fields against those codes.
 */
package com.gz1918.gamecp.service.user

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse

/**
 * female() tests only for SEX_FEMALE, so any other sex value, 0 included, counts as not female.
 */
const val SEX_MALE      = 1
const val SEX_FEMALE    = 2
/**
 * isPeipei() is true for role 3 or role 5, while the default role 0 matches no code.
 */
const val ROLE_PEIPEI   = 3
const val ROLE_HOST     = 4
const val ROLE_DOUBLE   = 5

/**
 *用户基本信息
 */
data class UserInfo(
                    val uid: Long,

                    @SerializedName("short_id")
                    val short_uid: Long,
                    var nick: String,

                    @SerializedName("small_avatar")

                    //小头像的链接
                    var head_img: String,

                    //1 -> 男 ;  2 -> 女
                    var sex: Int,
                    var birthday: String,
                    var age: Int,
                    var phone_num: String,
                    var province: String,
                    var city: String,
                    var declaration: String = "",

                    //角色，3 -> 陪陪 ; 4 -> 主持 ; 5 -> 陪陪兼主持
                    val role: Int = 0,

                    //实名认证状态
                    var realname_verified: Int = 0
) : BaseApiResponse() {
    //是否是女的
    fun female()=(sex == SEX_FEMALE)

    //是否是陪陪
    fun isPeipei() = (role == ROLE_PEIPEI || role == ROLE_DOUBLE)
}
