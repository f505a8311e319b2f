/*
 * Shows a gift count as a horizontal row of digit images after an "x" sign image. Every
 * constructor adds the sign as child 0, and in the layout editor it adds four sample digits after
 * it. setAmount removes all children after index 0 and appends one ImageView per decimal digit,
 * taking drawables from a shared digit-to-resource table. Only the last four decimal digits are
 * drawn, and leading zeros are dropped. lastAmount skips the rebuild when the same value arrives
 * again.
 */
package com.gz1918.gamecp.customview.gift

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.gz1918.gamecp.R

class GiftAmountView : LinearLayout {
    companion object {
        // -1 maps to the "x" sign, 0..9 to the digit images
        private val digitalResources = SparseIntArray(11).apply {
            put(-1, R.drawable.gift_digital_x)
            put(0, R.drawable.gift_digital_0)
            put(1, R.drawable.gift_digital_1)
            put(2, R.drawable.gift_digital_2)
            put(3, R.drawable.gift_digital_3)
            put(4, R.drawable.gift_digital_4)
            put(5, R.drawable.gift_digital_5)
            put(6, R.drawable.gift_digital_6)
            put(7, R.drawable.gift_digital_7)
            put(8, R.drawable.gift_digital_8)
            put(9, R.drawable.gift_digital_9)
        }
    }

    /**
     * Starts at 0, so a first setAmount(0) leaves the constructor's children untouched.
     */
    private var lastAmount = 0

    /**
     * Child 0 must be the sign, because setAmount keeps that index and rebuilds only what follows
     * it.
     */
    constructor(context: Context?): super(context) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        ImageView(getContext()).run {
            setImageResource(digitalResources.get(-1))
            addView(this)
        }

        // Only the editor preview gets sample digits. At runtime just the sign shows until
        // setAmount is called with a non-zero amount.
        if (isInEditMode) {
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(1))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(3))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(1))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(4))
                addView(this)
            }
        }
    }

    /**
     * Same child setup as the one-argument constructor; attrs only reach LinearLayout.
     */
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        ImageView(getContext()).run {
            setImageResource(digitalResources.get(-1))
            addView(this)
        }

        if (isInEditMode) {
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(1))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(3))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(1))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(4))
                addView(this)
            }
        }
    }

    /**
     * Same child setup again; defStyleAttr only reaches LinearLayout.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        ImageView(getContext()).run {
            setImageResource(digitalResources.get(-1))
            addView(this)
        }

        if (isInEditMode) {
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(1))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(3))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(1))
                addView(this)
            }
            ImageView(getContext()).run {
                setImageResource(digitalResources.get(4))
                addView(this)
            }
        }
    }

    fun setAmount(amount: Int) {
        if (amount != lastAmount) {
            // Keep the leading "x" sign, drop the old digits
            for (i in (childCount - 1)downTo 1) {
                removeViewAt(i)
            }
            val digitals = mutableListOf<Int>()
            // base steps through 1000, 100, 10 and 1, so 12345 shows as 2345. For 205: 1000 gives
            // 0 (skipped as leading), 100 gives 2, 10 gives 0 (kept because digits have started),
            // and 1 gives 5, producing [2, 0, 5].
            var base = 1000
            do {
                val value = amount / base % 10
                // An amount of 0 leaves the list empty, so only the sign remains.
                if (value != 0 || digitals.isNotEmpty()) {
                    digitals.add(value)
                }
                base /= 10
            } while (base > 0)
            digitals.forEach {
                ImageView(context).run {
                    setImageResource(digitalResources.get(it))
                    addView(this)
                }
            }
        }
        // Assigned on every call, whether or not the row was rebuilt.
        lastAmount = amount
    }
}
