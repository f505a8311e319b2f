package com.gz1918.gamecp.session

/**
 * 列表的加载状态
 */
enum class ListLoadState {
    /** 加载中状态 */
    LOADING,
    /** 刷新完成 */
    FINISH_REFRESH,
    /** 加载更多完成 */
    FINISH_LOAD_MORE
}
