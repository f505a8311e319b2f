/*
 * Wraps one order string used as payment parameters.
 */
package com.gz1918.gamecp.alipay

data class AliPayParams(val orderString: String)
