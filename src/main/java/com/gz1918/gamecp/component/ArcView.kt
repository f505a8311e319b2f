/*
 * Draws a circular progress ring over a TextView's text. Layout attributes set the stroke width,
 * progress, start angle, colours and an optional filled disc. onMeasure fits the drawing rectangle
 * inside the measured size. onDraw paints the disc, then an optional full background ring, then an
 * arc swept by currentProgress over maxProgress. Setting hide to a new value redraws the text
 * alone.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.widget.TextView
import com.gz1918.gamecp.R

class ArcView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attributeSet, defStyleAttr), IProgress {

    override var currentProgress: Int = 0
    override var maxProgress: Int = 100
        /**
         * Renames the generated JVM setter so it does not clash with the explicit
         * setMaxProgress(Int) override below.
         */
        @JvmName("setMaxProgressValue") set
    private var stroke = 10.0f
    private var startAngle = 270
    private val rect = RectF()
    private lateinit var paint : Paint
    private var bgPaint : Paint? = null
    private var fillPaint : Paint? = null
    private var bgColorStart = Color.WHITE
    private var bgColorEnd = Color.WHITE
    private var sweepGradient: SweepGradient? = null

    var hide = false
        set(value) {
            // Invalidates only on a real change, so assigning the same value again causes no
            // redraw.
            val shouldInvalidate = field != value
            field = value
            if (shouldInvalidate) {
                invalidate()
            }
        }

    init {
        val array = context.theme.obtainStyledAttributes(attributeSet, R.styleable.ArcView, 0, 0)
        stroke = array.getDimension(R.styleable.ArcView_strokeWidth, 5.0f)
        currentProgress = array.getInt(R.styleable.ArcView_currentProgress, 0)
        maxProgress = array.getInt(R.styleable.ArcView_maxProgress, 100)
        startAngle = array.getInt(R.styleable.ArcView_startAngle, 270)
        paint = Paint().apply {
            strokeWidth = stroke
            color = array.getColor(R.styleable.ArcView_arcColor, resources.getColor(R.color.light_primary))
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        // The background ring and its gradient colours are read only when enableBg is true;
        // otherwise bgPaint stays null and onDraw skips the ring.
        if (array.getBoolean(R.styleable.ArcView_enableBg, false)) {
            bgPaint = Paint().apply {
                strokeWidth = stroke
                color = array.getColor(R.styleable.ArcView_bgColor, 0xFF888888.toInt())
                isAntiAlias = true
                style = Paint.Style.STROKE
            }
            bgColorStart = array.getColor(R.styleable.ArcView_bgGradientStartColor, Color.WHITE)
            bgColorEnd = array.getColor(R.styleable.ArcView_bgGradientEndColor, Color.WHITE)
        }
        val fillColor = array.getColor(R.styleable.ArcView_fillColor, Color.WHITE)
        // Only a fill colour that the layout sets creates a fill paint.
        if (array.hasValue(R.styleable.ArcView_fillColor)) {
            fillPaint = Paint().apply {
                color = fillColor
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }
        hide = array.getBoolean(R.styleable.ArcView_hide, false)
        array.recycle()
    }

    override fun storeCurrentProgress(p: Int) {
        currentProgress = p
    }

    override fun setMaxProgress(p: Int) {
        maxProgress = p
    }

    override fun setCurrentProgress(progress: Int): Boolean {
        // Redraws only when the inherited call returns true, while storeCurrentProgress changes
        // the value without a redraw.
        return super.setCurrentProgress(progress).also {if (it) invalidate()}
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Insets by half the stroke so the stroke stays inside the view; e.g. 100 px wide with
        // stroke 10 gives left 5 and right 95.
        rect.set(stroke/2, stroke/2, measuredWidth - stroke/2, measuredHeight - stroke/2)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (hide) return
        fillPaint?.let { canvas?.drawCircle(width.toFloat()/2, width.toFloat()/2, width.toFloat()/2, it) }
        bgPaint?.let {
            // White in either colour means no gradient; the shader is built once, around the rect
            // centre at the first draw, and then kept.
            if (sweepGradient == null && bgColorStart != Color.WHITE && bgColorEnd != Color.WHITE) {
                sweepGradient = SweepGradient(
                    rect.centerX(), rect.centerY(), intArrayOf(bgColorStart, bgColorEnd), floatArrayOf(0.0f, 1.0f))
                it.shader = sweepGradient
            }
            canvas?.save()
            // Android angles start at 3 o'clock, so rotating by -90 moves the gradient's start
            // seam to the top.
            canvas?.rotate(-90.0f, width.toFloat()/2, height.toFloat()/2)
            canvas?.drawArc(rect, 0.0f, 360.0f, false, it)
            canvas?.restore()
        }
        // Sweep is progress as a share of 360 degrees, e.g. 25 of 100 gives 90 degrees, starting
        // from the top with the default 270.
        canvas?.drawArc(rect, startAngle.toFloat(), currentProgress * 360.0f / maxProgress, false, paint)
    }
}
