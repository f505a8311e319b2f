package com.gz1918.gamecp.common

import androidx.fragment.app.Fragment

/**
 * fragment之间的回调接口.
 */
interface FragmentCallback {
    /**
     * fragment点击事件.
     * @param f 被点击的fragment
     */
    fun onFragmentClick(f: Fragment)
}
