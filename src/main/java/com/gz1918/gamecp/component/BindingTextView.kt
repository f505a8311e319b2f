/*
 * A TextView whose activated state can be set from the isActivated layout attribute or through
 * setBindingActivated.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.gz1918.gamecp.R

class BindingTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : TextView(context, attributeSet, defStyleAttr, defStyleRes) {
    init {
        val array = context.theme.obtainStyledAttributes(attributeSet, R.styleable.BindingTextView, 0, 0)
        isActivated = array.getBoolean(R.styleable.BindingTextView_isActivated, false)
        array.recycle()
    }

    /**
     * Changing the activated state updates any state-list drawables or colours keyed on
     * state_activated.
     */
    fun setBindingActivated(value: Boolean) {
        isActivated = value
    }
}
