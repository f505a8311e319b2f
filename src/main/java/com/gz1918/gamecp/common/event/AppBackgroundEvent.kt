package com.gz1918.gamecp.common.event

/**
 * App进入后台事件
 *
 */
class AppBackgroundEvent
