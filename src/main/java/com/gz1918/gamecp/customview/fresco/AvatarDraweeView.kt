/*
 * Shows a user's avatar through Fresco and opens that user's home screen when tapped. sex() swaps
 * the placeholder and failure images, but only when the value changes. uid() stores the id and
 * makes the view its own click listener. onClick reads the stored uid, drops repeated taps using a
 * timestamp kept in the view's tags, and then starts UserHomeActivity.
 */
package com.gz1918.gamecp.customview.fresco

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View

import androidx.annotation.IntRange

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.service.user.SEX_FEMALE

open class AvatarDraweeView : SimpleDraweeView, View.OnClickListener {
    /**
     * Null until sex() first runs, so the first call always applies the images.
     */
    private var sex: Int? = null
    private var uid: Long? = null

    constructor(context: Context?, hierarchy: GenericDraweeHierarchy?) : super(context, hierarchy)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    fun sex(@IntRange(from = 1, to = 2) sex: Int) {
        if (this.sex == null || this.sex != sex) {
            this.sex = sex
            val hierarchy: GenericDraweeHierarchy
            // SEX_FEMALE picks the female drawable and any other value picks the male one. The
            // same drawable serves as both placeholder and failure image.
            if (sex == SEX_FEMALE) {
                hierarchy = this.hierarchy
                hierarchy.setPlaceholderImage(R.drawable.ic_default_female, ScalingUtils.ScaleType.CENTER_CROP)
                hierarchy.setFailureImage(R.drawable.ic_default_female, ScalingUtils.ScaleType.CENTER_CROP)
            } else {
                hierarchy = this.hierarchy
                hierarchy.setPlaceholderImage(R.drawable.ic_default_male, ScalingUtils.ScaleType.CENTER_CROP)
                hierarchy.setFailureImage(R.drawable.ic_default_male, ScalingUtils.ScaleType.CENTER_CROP)
            }
            this.hierarchy = hierarchy
        }
    }

    fun uid(uid: Long?) {
        this.uid = uid
        if (uid == null || uid == 0L) {
            isClickable = false
        } else {
            setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        // ignore clicks arriving within 500 ms of the previous one
        val lastClickTime = (v.getTag(R.id.fast_click_view_filter) as Long?) ?: 0L
        if (0L != lastClickTime && System.currentTimeMillis() - lastClickTime < 500L) {
            return
        }
        // The time is stamped before the uid check, so a tap with no uid still starts a new 500 ms
        // window.
        v.setTag(R.id.fast_click_view_filter, System.currentTimeMillis())
        if (uid == null || uid == 0L) {
            return
        }
        UserHomeActivity.startActivity(v.context, uid) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
