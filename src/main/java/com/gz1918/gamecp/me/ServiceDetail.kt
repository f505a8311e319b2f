/*
 * Models one product listing decoded with Gson, mapping snake_case JSON keys onto fields; the unit
 * is resolved from local service config by product name rather than stored.
 */
package com.gz1918.gamecp.me

import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.UserBaseInfo

data class ServiceDetail(
    val uid: Long,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("product_name")
    val productName: String,
    val price: Long,
    val num: Int,
    @SerializedName("soft_delete")
    val soft_delete: Int,
    @SerializedName("game_grade")
    var gameGrade: Int,
    val status: Int,
    var tags: List<String>?,
    var img: String,
    var desc: String,
    var voice: String,
    var userBaseInfo: UserBaseInfo?
) : BaseModel {
    /**
     * Getter-only with no backing field, so Gson skips it and the config lookup reruns on each
     * read.
     */
    val productUnit: String get() = ServiceFactory.configService.serviceConfigForName(productName).unit
}
