/*
 * Bundles periodic-task settings: millisecond interval, start delay, optional Timer, thread
 * choice, run count and callbacks.
 */
package com.gz1918.gamecp.common

import java.util.Timer

/**
 * By default stopChecker never requests cancellation, and the two callbacks do nothing.
 */
data class TimerTaskArg(
    val interval:Long, //毫秒
    val delay: Long=0L,
    val timer: Timer?=null,
    val executeInUI: Boolean=true, //是否使用UI主线程执行,默认使用
    val times: Int?=null,// 执行次数
    val stopChecker:()->Boolean = {false},//返回true表示需要被取消
    val actionAfterCancel: ()->Unit={},//在取消之后执行的方法
    val timesOut:()->Unit={}  //次数跑完
    )
