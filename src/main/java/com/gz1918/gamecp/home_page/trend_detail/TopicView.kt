/*
 * Places children in wrapped rows, using the same wrapping rule in onMeasure and onLayout. A child
 * starts a new row when the row already holds a child and its width, margins included, would pass
 * the available width. Each row is as tall as its tallest child with margins, and GONE children
 * take no space. The generateLayoutParams overrides give every child the MarginLayoutParams that
 * both passes cast to.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Flow layout for a moment's topic chips: children are placed left to right, with their margins,
 * and wrap to a new row when the next one would pass the right padding.
 */
class TopicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // With an UNSPECIFIED width nothing wraps and all children share one row. Otherwise the
        // room is the spec size less horizontal padding; for example, 360 with 16 on each side
        // gives 328.
        val maxLineWidth =
            if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
            else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Measured against the parent's full specs with nothing counted as used, so one child
            // can be as wide as a whole row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // A chip that does not fit starts a new row, unless the row is still empty.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                // For example, with a limit of 328, a row at 300 and a 40-wide chip, 340 is over
                // 328, so the 300-wide row is closed and the chip opens the next one.
                usedWidth = maxOf(usedWidth, lineWidth)
                usedHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children both sizes stay 0 and only the padding counts.
        usedWidth = maxOf(usedWidth, lineWidth)
        usedHeight += lineHeight

        // resolveSize keeps the wanted size within an AT_MOST limit and takes the given size under
        // EXACTLY.
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses this view's own coordinates, so the limit is width minus right padding, the same as
        // onMeasure's limit when the width was not UNSPECIFIED.
        val right = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // x > paddingLeft plays the part of lineWidth > 0 in onMeasure: a row that is still
            // empty always takes the child.
            if (x > paddingLeft && x + childWidth > right) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            // The child's slot includes both of its margins, and the left and top margins offset
            // the child inside that slot.
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }
    }

    /**
     * This override and the two below make children from XML or code carry MarginLayoutParams,
     * which both passes cast to.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * When this returns false, ViewGroup converts the params through generateLayoutParams(p) as
     * the child is added.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }
}
