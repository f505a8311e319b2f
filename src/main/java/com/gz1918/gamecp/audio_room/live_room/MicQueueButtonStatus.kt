package com.gz1918.gamecp.audio_room.live_room

//队列中加入按钮几种状态
enum class MicQueueButtonStatus{
    COMPERE, //主播
    READY,   //准备，未进队列
    IN_QUEUE,//准备，已进队列
    ON_MIC, //上麦
    LOCK,   //锁麦
    /**
     * The button is not displayed at all.
     */
    HIDE
}
