/*
 * Draws a microphone seat: an avatar image inset by a ring area, with an optional thin border and
 * up to four concentric stroke rings. The ring count and thickness follow a progress level from 0
 * to 8. With no image, or after setVoidSite, a placeholder drawable is chosen from the lock and
 * bossType flags. The first layout pads the avatar by ringWidth and rebuilds a sweep gradient for
 * the second ring. Each draw then recomputes stroke widths from widthMap and paints the rings
 * outside the padded area, and postBindXYEvent publishes the view's on-screen centre over
 * EventBus.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.customview.gift.GiftAnimatorLayout
import org.greenrobot.eventbus.EventBus

class MicSiteView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : AvatarDraweeView(context, attributeSet, defStyleAttr, defStyleRes), IMicSiteView {
    /**
     * Upper bound for progress, and also the divisor that turns a widthMap weight into a fraction
     * of ringWidth.
     */
    private val maxProgress = 8
    /**
     * Depends on the current width, so it is 0 before the first layout; for example, a width of
     * 100 px with ratio 0.15 gives 15 px.
     */
    private val ringWidth: Float
        get() = ringWidthRatio * width
    // progress -> [ring count, stroke weight of each ring]
    private val widthMap = mapOf<Int, Array<Int>>(
        Pair(1, arrayOf(1, 1)),
        Pair(2, arrayOf(2, 1, 2)),
        Pair(3, arrayOf(2, 1, 3)),
        Pair(4, arrayOf(3, 1, 3, 4)),
        Pair(5, arrayOf(3, 1, 3, 5)),
        Pair(6, arrayOf(3, 1, 3, 5, 6)),
        Pair(7, arrayOf(4, 1, 3, 5, 7)),
        Pair(8, arrayOf(4, 1, 3, 5, 8))
    )
    /**
     * True while the placeholder is shown; the border is drawn only when this is false, that is,
     * after a non-null setImageURI.
     */
    private var void = true
    private var paddingAdjusted: Boolean = false
    private var ringWidthRatio: Float = 0.15f
    private var progress: Int = 0
    var bossType = false
        set(value) {
            field = value
            if (value) {
                borderPaint.color = resources.getColor(R.color.live_room_boss)
            }
        }
    /**
     * Refreshes the drawable only on an actual change and only while the placeholder is shown, so
     * a loaded avatar is left alone.
     */
    var lock: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                if (void) {
                    updateVoidSite()
                }
            }
        }

    /**
     * Placeholder priority: lock wins over bossType, which wins over the plain empty seat.
     */
    private val voidRes: Int
        get() {
            if (lock) {
                return R.drawable.ic_mic_site_disabled_flag
            }
            if (bossType) {
                return R.drawable.ic_boss_site
            }
            return R.drawable.ic_empty_mic_site
        }

    private val borderPaint: Paint
    private val paintList = ArrayList<Paint>()

    init {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.MicSiteView, 0, 0).run {
            ringWidthRatio = getFloat(R.styleable.MicSiteView_ringWidthRatio, 0.15f)
            progress = getInt(R.styleable.MicSiteView_progress, 0)
            recycle()
        }
        // A value from XML is clamped only from above here; setProgress clamps both ends.
        if (progress > maxProgress) {
            progress = maxProgress
        }

        borderPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = ComponentUtil.dpToPixel(1f)
            color = resources.getColor(R.color.white)
        }

        // There are four ring paints, matching the largest ring count in widthMap, so adjustPaint
        // and onDraw never index past the list.
        paintList.add(Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = resources.getColor(R.color.live_room_volume_ring_1)
        })
        paintList.add(Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = resources.getColor(R.color.live_room_volume_ring_2)
        })
        paintList.add(Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = resources.getColor(R.color.live_room_volume_ring_3)
        })
        paintList.add(Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = resources.getColor(R.color.live_room_volume_ring_4)
        })
    }

    override fun setVoidSite() {
        Log.v("MicSiteView", "set void")
        void = true
        updateVoidSite()
        // Clears the rings; this redraws only if progress was not already 0.
        setProgress(0)
    }

    private fun updateVoidSite() {
        setActualImageResource(voidRes)
    }

    override fun setImageURI(uriString: String?) {
        if (uriString == null) {
            void = true
            updateVoidSite()
            return
        }
        void = false
        // Appends the view's current width and height to the URL as a query suffix. Clearing void
        // makes onDraw add the border.
        super.setImageURI("$uriString?imageView2/1/w/$width/h/$height/format/jpg/q/100")
    }

    /**
     * Clamps the value into 0..8 (12 becomes 8, -3 becomes 0) and invalidates only when the stored
     * level changes.
     */
    override fun setProgress(value: Int) {
        var temp = value
        if (temp > maxProgress) {
            temp = maxProgress
        } else if (temp < 0) {
            temp = 0
        }
        if (temp != progress) {
            progress = temp
            invalidate()
        }
    }

    /**
     * This runs once per view, because paddingAdjusted stays true. The padding equals ringWidth, so the
     * avatar is inset by the ring area, and later size changes do not re-pad.
     */
    private fun adjustPadding() {
        if (paddingAdjusted) {
            return
        }
        paddingAdjusted = true

        ringWidth.toInt().run {
            Log.v("MicSiteView", "adjust padding $this")
            setPadding(this, this, this, this)
        }
    }

    private fun adjustPaint() {
        if (progress > 0) {
            val array = widthMap.getValue(progress)
            for (i in 0 until array[0]) {
                // Example: ringWidth 15 and progress 5 give the entry [3, 1, 3, 5], so rings 0, 1
                // and 2 get strokes of 1.875, 5.625 and 9.375 px.
                paintList[i].strokeWidth = array[i + 1] * ringWidth / maxProgress
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        adjustPadding()
        // Ring 1 sweeps from ring 0's colour to its own and back around the centre; the gradient
        // starts and ends on the same colour, so there is no seam at 0°. It is rebuilt on each
        // layout so the centre follows the size.
        paintList[1].shader = SweepGradient(
            width / 2.0f, height / 2.0f,
            intArrayOf(
                paintList[0].color,
                paintList[1].color,
                paintList[0].color
            ), floatArrayOf(0.0f, 0.5f, 1.0f)
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        ringWidth.run {
            if (!void) {
                // The border oval sits at the ringWidth inset, which is the edge of the padded
                // avatar.
                canvas?.drawArc(this, this, width - this, height - this, 0f, 360f, false, borderPaint)
            }
            if (progress > 0) {
                adjustPaint()
                // Draws from the widest stroke to the narrowest, so the thinner rings end up
                // painted on top.
                for (i in widthMap.getValue(progress)[0] - 1 downTo 0) {
                    // Offsetting by half the stroke puts each ring's inner edge exactly at
                    // ringWidth, so the rings grow outward. For example, a 9.375 px stroke with
                    // ringWidth 15 gives f = 10.3125, and the band spans 5.625 to 15.
                    val f = this - paintList[i].strokeWidth / 2
                    Log.d("MicSiteView", "$i $f")
                    canvas?.drawArc(f, f, width - f, height - f, 0f, 360f, false, paintList[i])
                }
            }
        }
    }

    override fun postBindXYEvent(micSite: Int) {
        // Posted so it runs after pending layout, when the location and size are known. With the
        // window location (40, 300) and a 120×120 view, shr 1 halves the size and the centre sent
        // is (100, 360).
        post(object : Runnable {
            override fun run() {
                val xy = IntArray(2)
                getLocationInWindow(xy)
                EventBus.getDefault().post(
                    GiftAnimatorLayout.BindXYEvent(
                        micSite,
                        xy[0] + (width shr 1),
                        xy[1] + (height shr 1)
                    )
                )
            }
        })
    }

    override fun updateImageURI(uriString: String?) {
        setImageURI(uriString)
    }

    override fun updateSex(sex: Int) {
        sex(sex)
    }

    override val view: MicSiteView get() {
        return this
    }

    companion object {
        private const val TAG = "MicSiteView"
    }
}
