/*
 * Event name strings kept as compile-time constants, so every caller uses the same spelling.
 */
package com.gz1918.gamecp.common

const val EVENT_RECHARGE = "recharge"
const val EVENT_SEND_GIFT = "send_gift"
const val EVENT_ENTER_ROOM = "enter_room"
const val EVENT_CREATE_ORDER = "create_order"
const val EVENT_OPEN_RECHARGE = "open_recharge"
const val EVENT_OPEN_GIFT = "open_gift"
