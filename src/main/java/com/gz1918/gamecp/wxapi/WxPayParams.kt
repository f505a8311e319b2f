package com.gz1918.gamecp.wxapi

/**
 * WeChat payment parameters from the recharge reply, copied one to one into a PayReq.
 */
data class WxPayParams(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val timestamp: String,
    val packageValue: String,
    val sign: String
)
