/*
 * Adds nothing to JzvdStd; its two constructors let it be created in code or inflated from a
 * layout.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.content.Context
import android.util.AttributeSet

import cn.jzvd.JzvdStd

/**
 * The moment detail's video player (fragment_trend_video_detail@videoplayer).
 */
class TrendPlayer : JzvdStd {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
