package com.gz1918.gamecp.common.event

/**
 * 网络重连事件
 *
 */
class NetworkReconnectEvent
