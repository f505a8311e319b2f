package com.gz1918.gamecp.alipay

interface AlipayCallback {
    /**
     * msg is the SDK result text, or empty when there is none.
     */
    fun onAlipayResult(success: Boolean, msg: String)
}
