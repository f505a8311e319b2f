/*
 * Overlay that shows a one-time guide for props or for gifts. The shown flags let each guide
 * appear at most once per view instance. Showing a guide also writes false to its
 * default-preferences key, which needGuideProp and needGuideGift read with a default of true, so a
 * guide is not shown again once its key is written. Tapping anywhere on the overlay hides it.
 * needInflate lets callers skip creating the view when neither guide is still pending.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.content.Context
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CPApplication

class KtvGuideView : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val guideProp: Group
    private val guideGift: Group
    private val liveBtn: View
    private var guidePropShown = false
    private var guideGiftShown = false

    init {
        View.inflate(context, R.layout.ktv_guide, this)
        guideProp = findViewById(R.id.group_guide_prop)
        guideGift = findViewById(R.id.group_guide_gift)
        liveBtn = findViewById(R.id.live_btn)
        hide()
        setOnClickListener {
            hide()
        }
    }

    fun guideProp(liveBtnVisibility: Int) {
        if (!guidePropShown && needGuideProp()) {
            guidePropShown = true
            guideProp.visibility = VISIBLE
            guideGift.visibility = INVISIBLE
            // A visible live button becomes INVISIBLE rather than GONE, so it keeps its space in
            // the layout; GONE or INVISIBLE input is passed through unchanged.
            liveBtn.visibility = if (liveBtnVisibility == VISIBLE) {
                INVISIBLE
            } else {
                liveBtnVisibility
            }
            visibility = VISIBLE
            PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
                    .edit().putBoolean(SP_KEY_KTV_GUIDE_PROP, false).apply()
        }
    }

    fun guideGift(liveBtnVisibility: Int) {
        if (!guideGiftShown && needGuideGift()) {
            guideGiftShown = true
            guideGift.visibility = VISIBLE
            // guideProp leaves the gift group INVISIBLE, but here the prop group is set GONE, so
            // it also gives up its layout space.
            guideProp.visibility = GONE
            liveBtn.visibility = if (liveBtnVisibility == VISIBLE) {
                INVISIBLE
            } else {
                liveBtnVisibility
            }
            visibility = VISIBLE
            PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
                    .edit().putBoolean(SP_KEY_KTV_GUIDE_GIFT, false).apply()
        }
    }

    fun hide() {
        visibility = GONE
    }

    interface Callback {
        fun onGuideProp()
        fun onGuideGift()
    }

    companion object {

        private const val SP_KEY_KTV_GUIDE_PROP = "SP_KEY_KTV_GUIDE_PROP"
        private const val SP_KEY_KTV_GUIDE_GIFT = "SP_KEY_KTV_GUIDE_GIFT"

        /**
         * True while either guide is still unseen; both checks read preferences through
         * CPApplication.INSTANCE, which must be set or the !! throws.
         */
        fun needInflate(): Boolean {
            return needGuideProp() || needGuideGift()
        }

        private fun needGuideProp(): Boolean = PreferenceManager.getDefaultSharedPreferences(CPApplication.INSTANCE!!).getBoolean(SP_KEY_KTV_GUIDE_PROP, true)
        private fun needGuideGift(): Boolean = PreferenceManager.getDefaultSharedPreferences(CPApplication.INSTANCE!!).getBoolean(SP_KEY_KTV_GUIDE_GIFT, true)

    }

}
