/*
 * Draws a level indicator as up to four concentric stroked rings around a square layout's
 * children, and draws nothing at level 0. Setting the level through setCurrentProgress invalidates
 * the view. onDraw then sizes each ring's stroke from widthMap and paints it inside a band whose
 * width is ringWidthRatio of the view width. The first layout pads the children inward by that
 * band so the rings sit outside them, and every layout rebuilds the second ring's sweep gradient
 * around the current centre.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log

class RingWaveView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleRes: Int = 0
) : SquareFrameLayout(context, attributeSet, defStyleRes), IProgress {
    companion object {
        private const val TAG = "RingWaveView"
    }

    override var maxProgress = 8
        /**
         * Renames the generated setter on the JVM so it does not clash with the explicit
         * setMaxProgress(Int) override below.
         */
        @JvmName("setMaxProgressValue") set

    override var currentProgress: Int = 0

    var void: Boolean = true
    private var ringWidthRatio: Float = 0f
    private val ringWidth get() = ringWidthRatio * width

    private val borderPaint: Paint
    private val paintList = ArrayList<Paint>()

    /**
     * Assigns the level without a redraw; only setCurrentProgress invalidates.
     */
    override fun storeCurrentProgress(p: Int) {
        currentProgress = p
    }

    override fun setMaxProgress(p: Int) {
        maxProgress = p
    }

    override fun setCurrentProgress(progress: Int): Boolean {
        val updated = super.setCurrentProgress(progress)
        if (updated) {
            Log.d(TAG, "wave progress: $currentProgress")
            invalidate()
        }
        return updated
    }

    init {
        void = true
        // A ViewGroup skips onDraw by default, so without this the rings would never be drawn.
        setWillNotDraw(false)
        val typed = context.theme.obtainStyledAttributes(attributeSet, R.styleable.RingWaveView, 0, 0)
        ringWidthRatio = typed.getFloat(R.styleable.RingWaveView_ringWidthRatio, 0.15F)
        currentProgress = typed.getInt(R.styleable.RingWaveView_progress, 0)
        // Calls the IProgress implementation directly, which skips this class's override and its
        // log and invalidate during construction.
        super.setCurrentProgress(currentProgress)

        borderPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = ComponentUtil.dpToPixel(1F)
            color = typed.getColor(R.styleable.RingWaveView_borderColor, Color.WHITE)
        }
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
        typed.recycle()
    }

    // Per progress level: first element is the number of rings drawn, the rest are the ring width weights.
    private val widthMap = mapOf(
            1 to arrayOf(1, 1),
            2 to arrayOf(2, 1, 2),
            3 to arrayOf(2, 1, 3),
            4 to arrayOf(3, 1, 2, 4),
            5 to arrayOf(3, 1, 2, 5),
            6 to arrayOf(3, 1, 2, 5, 6),
            7 to arrayOf(4, 1, 2, 5, 7),
            8 to arrayOf(4, 1, 2, 5, 8)
    )

    /**
     * Makes adjustPadding run only on the first layout, so the padding keeps the ring width
     * computed from that first size.
     */
    private var paddingAdjusted = false
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        adjustPadding()
        val middlePaint = paintList[1]
        // Rebuilt on each layout because the sweep centre depends on size. Stops 0 and 1 both use
        // the first paint's colour, so the gradient meets itself at 0°/360° without a seam.
        middlePaint.shader = SweepGradient(0.5F * width, 0.5F * height, intArrayOf(paintList[0].color, middlePaint.color, paintList[0].color),
                floatArrayOf(0F, 0.5F, 1F))
    }

    private fun adjustPadding() {
        if (paddingAdjusted) return
        paddingAdjusted = true
        val padding = ringWidth.toInt()
        Log.v(TAG, "adjust padding $padding")
        setPadding(padding, padding, padding, padding)
    }

    private fun adjustPaint() {
        if (currentProgress > 0) {
            // widthMap.getValue throws for a level with no entry, so a positive currentProgress
            // must lie in 1..8.
            val length = widthMap.getValue(currentProgress)[0]
            for (i in 0 until length) {
                // Stroke = weight * ringWidth / maxProgress. At level 8 with maxProgress 8 and a
                // 200px view (ringWidth 30), the weights 1, 2, 5 and 8 give 3.75, 7.5, 18.75 and
                // 30px.
                paintList[i].strokeWidth = widthMap.getValue(currentProgress)[i + 1] * ringWidth / maxProgress
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (currentProgress > 0) {
            adjustPaint()
            val length = widthMap.getValue(currentProgress)[0]
            for (i in length - 1 downTo 0) {
                // Insetting the arc by ringWidth minus half the stroke puts every ring's inner
                // edge on the padding line, so each ring grows outward: the 30px stroke at inset
                // 15 spans 0 to 30px. The widest rings are drawn first so the narrower ones stay
                // visible on top.
                val margin = ringWidth - paintList[i].strokeWidth / 2
                Log.d(TAG, "$i $margin")
                canvas?.drawArc(margin, margin, width.toFloat() - margin, height.toFloat() - margin, 0F, 360F, false, paintList[i])
            }
        }
    }
}
