/*
 * The four empty-state looks, each with an icon and a default tip. The tips follow the same order
 * as EmptyDelegate's defaultTips.
 */
package com.gz1918.gamecp.common.ui

import com.gz1918.gamecp.R

enum class EmptyType(val iconRes: Int, val tips: String) {
    EMPTY(R.drawable.pic_empty, "这里空空如也！"),
    LOADING(R.drawable.jz_loading, "加载中"),
    FAIL(R.drawable.pic_error, "加载失败"),
    NET_ERROR(R.drawable.pic_net_error, "网络信号中断")
}
