/*
 * Holds one dispatch order: room, product, text, creation time and status.
 */
package com.gz1918.gamecp.order

data class DispatchOrder (
    val send_order_id: String,
    val room_id: String,
    val product_name: String,
    val product_icon: String,
    val content: String,
    val create_time: Int,
    val status: Int
)
