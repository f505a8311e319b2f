/*
 * Subclasses ViewPager only to guard onInterceptTouchEvent; both constructors forward unchanged,
 * and all paging, scrolling and child touch handling stay with the base class.
 */
package com.gz1918.gamecp.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class HackyProblematicViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // ViewPager can throw on some multi-touch events; treat them as not intercepted
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (ignore: IllegalArgumentException) {
            // Returning false leaves the event with the children instead of the pager.
            false
        }
    }
}
