package com.gz1918.gamecp.common.event

/**
 * 長連接重连事件
 */
class WebsockReconnectEvent
