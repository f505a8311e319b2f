/*
 * Holds one provider entry from the list response and derives display values from its raw fields
 * on every read, with nothing cached. The unit and grade label are looked up in the config service
 * by product_name, the voice JSON is parsed on each access, and the activity label is measured
 * against the current clock.
 */
package com.gz1918.gamecp.home_page.service

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.me.VoiceObject
import com.gz1918.gamecp.service.ServiceFactory

data class ProviderInfo(
        val uid: Long,
        val nick: String,
        val city: String,
        val product_id: String,
        val product_name: String,
        val price: Int,

        val num: Int,
        val tags: List<String>?,

        val icon: String,

        /** 语音签名相关的json */
        val voice: String,

        /** 活跃时间, UnixTime */
        val active_time: Long,
        val sex: Int,
        val avator: String,

        @SerializedName("game_grade") val gameGrade: Int

) : BaseModel {
    val unit: String
        get() = ServiceFactory.configService.serviceConfigForName(product_name).unit

    val voiceObject: VoiceObject?
        get() {
            // An empty voice string gives null without calling Gson.
            if (voice.isEmpty()) return null
            return Gson().fromJson(voice, VoiceObject::class.java)
        }

    /** 上次活动多久, 格式: 5分钟前 */
    val time: String
        get() {
            val timestamp = System.currentTimeMillis() / 1000
            // The difference is in seconds. For example, 150 gives 150/60 = "2分钟前", and 7200 gives
            // "2小时前". A future active_time makes diff negative, which shows as online.
            val diff = (timestamp - active_time).toInt()
            return when {
                diff < 60 -> "在线"
                diff in 60..3599 -> "${diff / 60}分钟前"
                diff in 3600..86399 -> "${diff / 60 / 60}小时前"
                diff in 86400..604799 -> "${diff / 60 / 60 / 24}天前"
                else -> "7天前"
            }
        }

    val gameGradeText: String?
        get() {
            val tag = ServiceFactory.configService.serviceTagFroName(product_name)
            // Null when no tag config exists for this product name.
            return tag?.getGameGradeText(gameGrade)
        }
}
