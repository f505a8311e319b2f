/*
 * Lets a Fresco SimpleDraweeView take its image URI from a bindingUri property or a bdv_uri layout
 * attribute, and each assignment loads it through setImageURI.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R

class BindingDraweeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : SimpleDraweeView(context, attributeSet, defStyleAttr, defStyleRes) {

    var bindingUri: String? = null
        set(value) {
            field = value
            setImageURI(value)
        }

    init {
        val array = context.theme.obtainStyledAttributes(attributeSet, R.styleable.BindingDraweeView, 0, 0)
        val uri = array.getString(R.styleable.BindingDraweeView_bdv_uri)
        array.recycle()
        // A missing or empty attribute leaves the view without a requested image.
        if (!uri.isNullOrEmpty()) {
            bindingUri = uri
        }
    }
}
