package com.gz1918.gamecp.common.event

/**
 * 長連接断开事件
 */
class WebsockDisconnectEvent
