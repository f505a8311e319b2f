package com.gz1918.gamecp.common.event

/**
 * 网络断开事件
 *
 */
class NetworkDisconnectEvent
