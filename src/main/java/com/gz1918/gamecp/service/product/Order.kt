/*
 * Holds one order's fields and derives display values from them. The unit falls back to service
 * config, serve_time is read as seconds since the epoch, and isFromMe compares from_uid with the
 * logged-in user's uid.
 */
package com.gz1918.gamecp.service.product

import com.gz1918.gamecp.service.ServiceFactory
import java.text.SimpleDateFormat
import java.util.Date

data class Order(
    val from_uid: Long,
    val to_uid: Long,
    val order_id: String,
    val nick: String,
    val avator: String?,
    val sex: Int,
    val product_name: String,
    val product_unit: String?,
    val product_id: String,
    val price: Int,
    val amount: Int,
    var status: Int,
    val desc: String,
    val serve_time: Int,
    val create_time: Int,
    val update_time: Int,
    val product_icon: String
) {
    /**
     * When product_unit is null, the unit comes from the config entry for product_name, and this
     * lookup runs again on every read.
     */
    val unit get() = product_unit ?: ServiceFactory.configService.serviceConfigForName(product_name).unit
    // 格式化接单时间
    val startDateFormat: String
        get() = SimpleDateFormat("MM月dd日 HH:mm").format(Date(1000L * serve_time))
    // 详细信息，日期和订单数之类
    val detail: String get() = "$startDateFormat | $amount * $unit"
    // 判断订单是否由我发起
    val isFromMe: Boolean get() = from_uid == ServiceFactory.accountService.getMyUserInfo().u_base_info.uid
    // 订单总价
    val total: Int get() = price * amount
}
