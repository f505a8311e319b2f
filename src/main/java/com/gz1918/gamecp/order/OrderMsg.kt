/*
 * Holds one order notification, covering buyer, product, price, quantity, status and two
 * epoch-second timestamps, and turns it into display text. formatServeTime renders the serve time
 * as a Chinese month-day hour:minute string. orderStatusContent maps order_status to a message,
 * and for an expired order it picks the text by whether the viewer is the buyer.
 */
package com.gz1918.gamecp.order

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.gz1918.gamecp.common.ui.BaseModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.annotation.AnnotationRetention

data class OrderMsg(
    val buy_uid: String,
    val order_id: String,
    val nick: String,
    val product_name: String,
    val price: Int,
    val amount: Int,
    val order_status: Int,
    val serve_time: Int,
    val read_status: Int,
    val create_time: Int
) : BaseModel{

    @Retention(AnnotationRetention.SOURCE)
    annotation class OrderStatus

    companion object{
        const val STATUS_WAITING = 0; // 新订单待处理
        const val STATUS_CONFIRM = 1; // 确认订单
        const val STATUS_BOSS_CANCEL = 2; // 老板取消订单
        const val STATUS_PEIPEI_CANCEL = 3; // 陪陪取消订单
        const val STATUS_PEIPEI_DONE = 4; // 陪陪已完成，待老板确认
        const val STATUS_BOSS_DONE = 5; // 老板已确认，订单已完成
        const val STATUS_OVERDUE = 6; // 订单已过期
    }

    fun formatServeTime(): String{
        val format = SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA)
        // Multiplying by 1000L widens serve_time to Long before the multiply, so seconds become
        // milliseconds without Int overflow.
        return format.format(Date(serve_time*1000L))
    }

    fun orderStatusContent(myUid:Long):CharSequence{
        return when(order_status){
            STATUS_WAITING -> "你有1个新订单"
            STATUS_CONFIRM -> "陪陪已确认订单"
            STATUS_BOSS_CANCEL -> "老板已取消订单"
            STATUS_PEIPEI_CANCEL -> "陪陪已取消订单"
            STATUS_PEIPEI_DONE -> "陪陪已完成服务，请确认"
            // A completed order gets empty text, and so does any unlisted status.
            STATUS_BOSS_DONE -> ""
            // buy_uid is parsed on each call, and a non-numeric value throws
            // NumberFormatException.
            STATUS_OVERDUE ->if (myUid == buy_uid.toLong()){
                // highlight the refunded amount after the fixed prefix
                SpannableString("订单已过期，费用已退回${price*amount}币").apply {
                    // Index 11 is the length of the Chinese prefix, so with price 30 and amount 2
                    // the span colours "60币".
                    setSpan(ForegroundColorSpan(Color.parseColor("#F84B87")),
                        11,length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }else{
                "你有订单超过接单时间，已过期"
            }
            else -> ""
        }
    }

}
