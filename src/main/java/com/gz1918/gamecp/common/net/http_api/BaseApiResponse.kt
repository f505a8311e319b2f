/*
 * Gson-mapped fields shared by API responses; sub_code and sub_msg map to subCode and subMsg, and
 * toString serializes back to JSON.
 */
package com.gz1918.gamecp.common.net.http_api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * http接口返回的json基础对象
 *
 */
open class BaseApiResponse {

    var code: Int = 0

    @SerializedName("sub_code")
    var subCode: Int = 0

    @SerializedName("sub_msg")
    var subMsg: String? = null

    var msg: String = ""

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
