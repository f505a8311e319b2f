package com.gz1918.gamecp.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.gz1918.gamecp.R

class LivingRedPoint : TextView {
    constructor(context: Context) : super(context, null) {
        // All three constructors set the same background, gravity and white text after super, so
        // any background given in XML or a style is replaced.
        background = this.resources.getDrawable(R.drawable.shape_red_num_text_bg_living)
        gravity = Gravity.CENTER
        setTextColor(this.resources.getColor(R.color.white))
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        background = getResources().getDrawable(R.drawable.shape_red_num_text_bg_living)
        gravity = Gravity.CENTER
        setTextColor(this.resources.getColor(R.color.white))
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        background = this.resources.getDrawable(R.drawable.shape_red_num_text_bg_living)
        gravity = Gravity.CENTER
        setTextColor(this.resources.getColor(R.color.white))
    }


    /**
     * Size shrinks with length: one character 8sp, two 6sp, three or more 4sp. Null or empty text
     * keeps the previous size.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (text != null && text.length == 1) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
        }
        if (text != null && text.length == 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 6f)
        }
        if (text != null && text.length > 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 4f)
        }
    }

    /**
     * Zero or negative hides the badge but keeps its layout space; the number is still written as
     * text first.
     */
    fun setNumber(number: Int) {
        text = number.toString()
        visibility = if (number <= 0) View.INVISIBLE else View.VISIBLE
    }
}
