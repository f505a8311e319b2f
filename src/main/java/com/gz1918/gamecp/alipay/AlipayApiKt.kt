package com.gz1918.gamecp.alipay

/**
 * Message.what value that marks SDK results for AlipayHandler.
 */
internal const val SDK_PAY_FLAG = 1
