@file:JvmName("DispatchOrderViewModelKt")

package com.gz1918.gamecp.order

/**
 * Plain Int state codes. The three values must stay distinct.
 */
const val DISPATCH_ORDER_FOR_MANAGER = 3
const val DISPATCH_ORDER_FOR_WAITER = 2
const val DISPATCH_ORDER_DONE = 1
