/*
 * Keeps one floating overlay view in a system-level window that the user can drag around the
 * screen. A lazily created singleton holds the WindowManager, one shared LayoutParams object and
 * the current view. initWindowManager must run before setView, setGravity or setXY, and the
 * companion helpers do this with the application context. Each call changes the shared
 * LayoutParams and pushes them to the window manager. The touch listener moves the window by
 * finger deltas and lets short taps pass through as clicks.
 */
package com.gz1918.gamecp.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.Log

@Suppress("DEPRECATION")
class PopupViewController private constructor() {
    private var mWindowManager: WindowManager? = null
    private var wmParams: WindowManager.LayoutParams? = null
    private var mContext: Context? = null
    private var mFloatLayout: View? = null
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var downTick = 0L
    /**
     * In milliseconds: an ACTION_UP arriving later than this after ACTION_DOWN is swallowed.
     */
    private var clickThreshold = 200L
    private var visibilityFlag = 0

    fun isInit(): Boolean {
        return mWindowManager != null && mContext != null
    }

    /**
     * Runs only once; later calls keep the first context and params. Android O and later require
     * TYPE_APPLICATION_OVERLAY, while older releases use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE
     * keeps key input away from the overlay and lets touches outside it reach the windows behind.
     */
    fun initWindowManager(context: Context) {
        if (mWindowManager != null) {
            return
        }
        mContext = context.applicationContext
        wmParams = WindowManager.LayoutParams()
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmParams!!.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        wmParams!!.format = PixelFormat.TRANSLUCENT
        wmParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmParams!!.gravity = Gravity.LEFT or Gravity.TOP
        wmParams!!.x = 0
        wmParams!!.y = 0
        wmParams!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        wmParams!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Replaces any current view. It places the view 10 dp from the left and 168 dp above the
     * bottom of the display, measured from the top-left gravity. initWindowManager must have run
     * first, or the !! accesses throw.
     */
    fun setView(view: View) {
        removeView()
        mFloatLayout = view
        mFloatLayout!!.visibility = View.VISIBLE
        mFloatLayout!!.setOnTouchListener(touchListener)
        val displayMetrics = mContext!!.resources.displayMetrics
        wmParams!!.x = ComponentUtil.dpToPixel(10f).toInt()
        wmParams!!.y = displayMetrics.heightPixels - ComponentUtil.dpToPixel(168f).toInt()
        mWindowManager!!.addView(mFloatLayout, wmParams)
    }

    val view: View?
        get() = mFloatLayout

    /**
     * The flag is recorded even when no view exists; setView always starts the new view as
     * VISIBLE.
     */
    fun setVisibility(flag: Int) {
        visibilityFlag = flag
        if (mFloatLayout != null) {
            mFloatLayout!!.visibility = flag
        }
    }

    /**
     * After this call, the stored x and y act as offsets from the new anchor.
     */
    fun setGravity(gravity: Int) {
        if (mFloatLayout != null) {
            wmParams!!.gravity = gravity
            mWindowManager!!.updateViewLayout(mFloatLayout, wmParams)
        }
    }

    /**
     * If removal throws, the view reference is kept and false is returned; true means the view was
     * actually removed.
     */
    fun removeView(): Boolean {
        if (mWindowManager != null && mFloatLayout != null) {
            try {
                mWindowManager!!.removeView(mFloatLayout)
            } catch (e: Exception) {
                Log.e(TAG, e)
                return false
            }

            mFloatLayout = null
            return true
        } else {
            return false
        }
    }

    fun setXY(x: Int, y: Int) {
        if (mFloatLayout != null) {
            wmParams!!.x = x
            wmParams!!.y = y
            mWindowManager!!.updateViewLayout(mFloatLayout, wmParams)
        }
    }

    private val touchListener = @SuppressLint("ClickableViewAccessibility")
    object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (mFloatLayout == null) {
                Log.e(TAG, "onTouch on null view?")
                return false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downTick = System.currentTimeMillis()
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Raw coordinates are screen-based, so the delta is not affected by the window
                    // moving under the finger. The last point is reset after each move so deltas
                    // never add up twice.
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    wmParams!!.x += dx
                    wmParams!!.y += dy
                    mWindowManager!!.updateViewLayout(mFloatLayout, wmParams)
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
                MotionEvent.ACTION_UP -> {
                    // a long press is consumed so it is not treated as a click
                    val dt = System.currentTimeMillis() - downTick
                    // Returning true here hides the UP from the view, so no click fires. Quick
                    // taps, including quick drags, fall through, and returning false for DOWN
                    // leaves the view's own touch handling active.
                    if (dt > clickThreshold) {
                        return true
                    }
                }
            }
            return false
        }
    }

    companion object {
        private const val TAG = "PopupViewController"
        private var ourInstance: PopupViewController? = null

        val instance: PopupViewController
            get() {
                if (ourInstance == null) {
                    ourInstance =
                        PopupViewController()
                }
                return ourInstance!!
            }

        fun displayFloatView(view: View) {
            instance.initWindowManager(CPApplication.INSTANCE!!)
            instance.setView(view)
        }

        /**
         * Initialises first, so this is callable even if nothing was ever shown; removeView then
         * just returns false.
         */
        fun hideFloatView() {
            instance.initWindowManager(CPApplication.INSTANCE!!)
            instance.removeView()
        }
    }
}
