/*
 * A ViewPager whose swiping can be switched off through disable. While disable is true, the pager
 * neither intercepts touches meant for its children nor consumes touches itself.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SwipeDisableViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
    var disable:Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (disable) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (disable) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }
}
