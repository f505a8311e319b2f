/*
 * Refresh and load-more states for a list; each of the two phases has in-progress, complete, empty
 * and error values.
 */
package com.gz1918.gamecp.common.loading

enum class LoadingStatus {

    /**
     * 正在刷新
     */
    REFRESH_ING,

    /**
     * 刷新完成
     */
    REFRESH_COMPLETE,

    /**
     * 刷新后数据为空
     */
    REFRESH_EMPTY,

    /**
     * 刷新出错
     */
    REFRESH_ERROR,

    /**
     * 正在加载更多数据
     */
    LOAD_MORE_ING,

    /**
     * 加载更多数据完成
     */
    LOAD_MORE_COMPLETE,

    /**
     * 没有更多的数据可加载
     */
    LOAD_MORE_EMPTY,

    /**
     * 加载更多数据出错
     */
    LOAD_MORE_ERROR
}
