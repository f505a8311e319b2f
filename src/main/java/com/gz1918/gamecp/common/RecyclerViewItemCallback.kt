package com.gz1918.gamecp.common

import android.view.View

/**
 * 列表子项事件回调.
 */
interface RecyclerViewItemCallback<T> {
    /**
     * 点击子项时触发.
     * @param v 被点击的view
     * @param item 对应的数据对象
     */
    fun onItemClick(v: View, item: T) {}

    /**
     * 点击子项时触发.
     * @param v 被点击的view
     * @param item 对应的数据对象
     */
    fun onItemClickWithPostion(v: View, item: T, position: Int) {}

    /**
     * 长按子项时触发.
     * @param v 被点击的view
     * @param item 对应的数据对象
     */
    fun onItemLongClick(v: View, item: T) {}
    /**
     * 点击子项回复时触发.
     * @param v 被点击的view
     * @param item 对应的数据对象
     */
    fun onItemReplyClick(v: View, item: T) {}

    /**
     * 点击子项按钮时触发.
     * @param v 被点击的view
     * @param item 对应的数据对象
     * @param buttonType 自定义的按钮类型
     */
    fun onItemButtonClick(v: View, item: T, buttonType: Int = 0) {}
}
