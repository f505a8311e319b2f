/*
 * TextView drawn as a red badge with centred white text. The text size shrinks with the text
 * length, and setNumber hides the badge for values of zero or less. All three constructors apply
 * the same background, gravity and colour.
 */
package com.gz1918.gamecp.common.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.gz1918.gamecp.R

class RedPointNumText : TextView {
    constructor(context: Context) : super(context, null) {
        background = resources.getDrawable(R.drawable.shape_red_num_text_bg)
        gravity = Gravity.CENTER
        setTextColor(resources.getColor(R.color.white))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        background = resources.getDrawable(R.drawable.shape_red_num_text_bg)
        gravity = Gravity.CENTER
        setTextColor(resources.getColor(R.color.white))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        background = resources.getDrawable(R.drawable.shape_red_num_text_bg)
        gravity = Gravity.CENTER
        setTextColor(resources.getColor(R.color.white))
    }

    /**
     * One character gives 12sp, two give 10sp and three or more give 8sp, so "99" is 10sp and
     * "100" is 8sp. Null or empty text keeps the current size.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (text != null && text.length == 1) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        if (text != null && text.length == 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        }
        if ((text?.length ?: 0) > 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
        }
    }

    fun setNumber(number: Int) {
        setText(number.toString())
        // INVISIBLE keeps the badge's layout space, and the text is still set to the number, for
        // example "0".
        if (number <= 0) {
            visibility = INVISIBLE
        } else {
            visibility = VISIBLE
        }
    }
}
