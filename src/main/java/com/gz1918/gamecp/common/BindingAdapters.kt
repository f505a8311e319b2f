/*
 * Data-binding adapters that fill a ChipGroup with one chip per string and load images into Fresco
 * views. Layout XML attributes drive both adapters.
 */
package com.gz1918.gamecp.common

import android.graphics.Color
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.gz1918.gamecp.R
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import kotlin.jvm.JvmStatic

object BindingAdapters {
    /**
     * requireAll = false means any of the four attributes may be absent, and each absent one
     * arrives as null.
     */
    @BindingAdapter(value = ["bindData", "oldData", "observer", "chipRes"], requireAll = false)
    @JvmStatic
    fun addChip(
        chipGroup: ChipGroup,
        data: List<String>?,
        oldData: List<String>?,
        observer: CompoundButton.OnCheckedChangeListener?,
        chipRes: Int?
    ) {
        // The group is rebuilt from scratch on every binding, so earlier chips never pile up.
        chipGroup.removeAllViews()
        // A null or empty list leaves the group empty.
        if (data.isNullOrEmpty()) {
            return
        }

        val padding = getDp(12).toFloat()
        var hasObserver = (observer != null)
        data.forEach { text ->
            var chip: Chip
            // A chip inflated from chipRes gets only its text. No observer is attached and no
            // checked state is set, so the layout decides its look.
            if (chipRes != null) {
                chip = LayoutInflater.from(chipGroup.context)
                    .inflate(chipRes, chipGroup, false) as Chip
                chip.text = text
            } else {
                chip = Chip(chipGroup.context)
                chip.text = text
                chip.textSize = 13f
                // With an observer the chips act as selectable toggles. A chip starts checked when
                // its text appears in oldData; for example, data ["a", "b"] with oldData ["b"]
                // checks only "b".
                if (hasObserver) {
                    chip.isCheckable = true
                    chip.setTextColor(
                        ContextCompat.getColorStateList(chipGroup.context, R.color.color_text_chip_selector)
                    )
                    chip.setChipBackgroundColor(
                        ContextCompat.getColorStateList(chipGroup.context, R.color.color_bg_chip_selector)
                    )
                    chip.isCheckedIconVisible = false
                    chip.isChecked = (oldData != null && oldData.contains(text))
                } else {
                    chip.isCheckable = false
                    chip.setTextColor(Color.parseColor("#63bfff"))
                    chip.setChipBackgroundColorResource(R.color.color_bg_chip)
                }
                chip.textStartPadding = padding
                chip.textEndPadding = padding

                // This is null when there is no observer, so no listener is attached in that case.
                chip.setOnCheckedChangeListener(observer)
            }

            chipGroup.addView(chip)
        }
    }

    /**
     * Loads an image URL into a Fresco view. For avatar views it also passes sex and uid, each
     * only when it is non-null.
     */
    @BindingAdapter(value = ["imageUrl", "sex", "uid"], requireAll = false)
    @JvmStatic
    fun setImageURI(simpleDraweeView: SimpleDraweeView, imageUrl: String?, sex: Int?, uid: Long?) {
        if (simpleDraweeView is AvatarDraweeView) {
            sex?.let { simpleDraweeView.sex(it) }
            uid?.let { simpleDraweeView.uid(it) }
        }

        // A null or empty URL sets an empty string right away instead of waiting for layout.
        if (imageUrl.isNullOrEmpty()) {
            simpleDraweeView.setImageURI("")
        } else {
            // The load is posted so that it runs after layout, when width and height hold measured
            // values for imageFitSize.
            simpleDraweeView.post {
                simpleDraweeView.setImageURI(
                    imageFitSize(imageUrl, simpleDraweeView.width, simpleDraweeView.height)
                )
            }
        }
    }
}
