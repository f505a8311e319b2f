package com.gz1918.gamecp.common.event

/**
 * App进入前台事件
 *
 */
class AppForegroundEvent
