/*
 * A FrameLayout forced square by passing one dimension's measure spec for both: the width spec in
 * portrait and the height spec in landscape. Any other orientation value throws AssertionError
 * during measure.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.FrameLayout

open class SquareFrameLayout @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleRes) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> super.onMeasure(widthMeasureSpec, widthMeasureSpec)
            Configuration.ORIENTATION_LANDSCAPE -> super.onMeasure(heightMeasureSpec, heightMeasureSpec)
            else -> throw AssertionError("This should not be the case.")
        }
    }
}
