/*
 * A CardView whose height, in portrait, is derived from its width by an aspect ratio read once
 * from the aspectRatio style attribute at construction. In landscape it measures like a plain
 * CardView. The ratio stays 1:1 when the attribute is missing or cannot be parsed.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Size

import androidx.cardview.widget.CardView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log

class RectCardView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.cardViewStyle
) : CardView(context, attrs, defStyleAttr) {
    private val TAG = "RectCardView"
    private var aspectRatio: Size = Size(1, 1)

    init {
        val typed = context.theme.obtainStyledAttributes(attrs, R.styleable.RectCardView, defStyleAttr, 0)
        val aspectRatioStr = typed.getString(R.styleable.RectCardView_aspectRatio)
        typed.recycle()
        aspectRatioStr?.let { parseAspectRatio(it) }
    }

    // Expects "width:height", e.g. "16:9"; invalid values keep the 1:1 default.
    private fun parseAspectRatio(str: String) {
        try {
            val splitIndex = str.indexOf(':')
            // Needs a colon with at least one character on each side, so ":9", "16:" and "169" all
            // return early.
            if (splitIndex <= 0 || splitIndex >= str.length - 1) {
                return
            }
            val width = str.substring(0, splitIndex).toInt()
            val height = str.substring(splitIndex + 1).toInt()
            if (width > 0 && height > 0) {
                aspectRatio = Size(width, height)
            }
        } catch (t: Throwable) {
            // Non-numeric parts such as "a:b" throw from toInt and land here, so the ratio is left
            // unchanged.
            Log.e(TAG, t.toString())
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (resources.configuration.orientation) {
            // The height spec becomes width * ratio height / ratio width in integer arithmetic,
            // made EXACTLY: 320px at 16:9 gives 180px, and 100px gives 56px after truncation.
            Configuration.ORIENTATION_PORTRAIT -> super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec) * aspectRatio.height / aspectRatio.width, MeasureSpec.EXACTLY
            ))
            Configuration.ORIENTATION_LANDSCAPE -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            else -> throw AssertionError("This should not be the case.")
        }
    }
}
