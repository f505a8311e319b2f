/*
 * The two payment channels an order can be paid through.
 */
package com.gz1918.gamecp.order

enum class PayChannel {
    Weixin,
    Zhifubao,
}
