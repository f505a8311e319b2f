package com.gz1918.gamecp.common.event

/**
 * 登出前清除信息事件
 */
class ClearBeforeLogoutEvent
