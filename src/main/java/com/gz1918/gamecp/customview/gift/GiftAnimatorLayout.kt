/*
 * Plays gift animations over nine seat positions. For each seat, a BindXYEvent builds an
 * AnimatorSet that shows the gift icon, flies it from mid-screen to that seat while shrinking it,
 * then wiggles it. There are two IProxy instances, one for the user's own gifts and one for
 * others'. Each keeps its own views, seat animations and first-in, first-out queue, and the two
 * differ only in their opening animation. While the layout is attached, a timer calls play() on
 * both proxies, and each proxy starts its next queued PlayEvent only when it is not already
 * playing.
 */
package com.gz1918.gamecp.customview.gift

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Path
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.common.TimerTaskArg
import com.gz1918.gamecp.common.commonTimerTask
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.component.ComponentUtil

import java.util.PriorityQueue
import java.util.Timer
import java.util.concurrent.atomic.AtomicLong

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GiftAnimatorLayout : FrameLayout {
    companion object {
        private const val TAG = "GiftAnimatorLayout"
        private val SIZE = getDp(150)
        /**
         * Subtracting HALF_SIZE from a center coordinate gives the edge that centers a SIZE-wide
         * view on that point.
         */
        private val HALF_SIZE = SIZE shr 1
        private val STATUS_BAR_HEIGHT = ComponentUtil.statusBarHeight
        /**
         * These values are read once from the system display metrics when the companion
         * initializes. SCREEN_CENTER_X is already shifted left by HALF_SIZE, so a view translated
         * there is centered horizontally, but the Y values are not shifted.
         */
        internal val SCREEN_CENTER_X = (Resources.getSystem().displayMetrics.widthPixels shr 1).toFloat() - HALF_SIZE
        internal val SCREEN_CENTER_Y = (Resources.getSystem().displayMetrics.heightPixels shr 1).toFloat()
        internal val SCREEN_BOTTOM_Y = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    }


    private lateinit var backgroundHandlerThread: HandlerThread
    private lateinit var backgroundHandler: Handler
    internal var timer: Timer? = null
    /**
     * In the opening for others' gifts, the one-point path snaps the view to center and the view
     * pops in with a 1.2 overshoot. The 1250 ms ValueAnimator holds it there, so the fly-out
     * starts at 1250 ms.
     */
    internal val otherGiftProxy: IProxy = object : IProxy(this) {
        override fun createStartAnimator(target: View): List<Animator> {
            val path = Path().apply {
                moveTo(SCREEN_CENTER_X, SCREEN_CENTER_Y)
            }
            return listOf(
                    ObjectAnimator.ofFloat(target, "translationX", "translationY", path),
                    ObjectAnimator.ofFloat(target, "scaleX", 0f, 1f, 1.2f, 1f).setDuration(1000),
                    ObjectAnimator.ofFloat(target, "scaleY", 0f, 1f, 1.2f, 1f).setDuration(1000),
                    ValueAnimator.ofFloat(0f, 1f).setDuration(1250)
            )
        }
    }
    /**
     * In the opening for the user's own gifts, the view rises from the screen bottom to center in
     * 1000 ms. The fly-out starts when the 1500 ms scale ends.
     */
    internal val myGiftProxy: IProxy = object : IProxy(this) {
        override fun createStartAnimator(target: View): List<Animator> {
            val path = Path().apply {
                moveTo(SCREEN_CENTER_X, SCREEN_BOTTOM_Y)
                lineTo(SCREEN_CENTER_X, SCREEN_CENTER_Y)
            }

            val translateAnimator = ObjectAnimator.ofFloat(target, "translationX", "translationY", path).setDuration(1000).apply {
                interpolator = AccelerateDecelerateInterpolator()
            }
            return listOf(
                    translateAnimator,
                    ObjectAnimator.ofFloat(target, "scaleX", 0f, 0.5f, 1f, 1.2f, 1f).setDuration(1500),
                    ObjectAnimator.ofFloat(target, "scaleY", 0f, 0.5f, 1f, 1.2f, 1f).setDuration(1500)
            )
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        backgroundHandlerThread = HandlerThread("GiftAnimatorLayout", Process.THREAD_PRIORITY_BACKGROUND)
        backgroundHandlerThread.start()
        // Message 0 starts the periodic play timer, message 1 stops it
        backgroundHandler = Handler(backgroundHandlerThread.looper, Handler.Callback {
            when (it.what) {
                0 -> {
                    timer?.cancel()
                    // With a half-second argument, the timer checks both queues twice per second.
                    timer = commonTimerTask(TimerTaskArg(DateUtils.SECOND_IN_MILLIS / 2)) {
                        otherGiftProxy.play()
                        myGiftProxy.play()
                    }
                }
                1 -> {
                    timer?.cancel()
                    timer = null
                }
            }
            return@Callback true
        })
        backgroundHandler.sendEmptyMessage(0)
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        // Stopping the timer is queued before quitSafely, which still delivers messages that are
        // already due, so the timer is cancelled before the looper ends.
        backgroundHandler.sendEmptyMessage(1)
        backgroundHandlerThread.quitSafely()
    }

    /**
     * Each bind rebuilds the seat's animation in both proxies and replaces any earlier set for
     * that seat.
     */
    @Subscribe
    fun onBindXYEvent(event: BindXYEvent) {
        otherGiftProxy.createAnimator(event)
        myGiftProxy.createAnimator(event)
    }

    @Subscribe
    fun onPlayEvent(event: PlayEvent) {
        if (event.me) {
            myGiftProxy.addPlayEvent(event)
        } else {
            otherGiftProxy.addPlayEvent(event)
        }
    }

    /**
     * Each proxy adds its nine GONE views to the layout as it is constructed. myGiftProxy is
     * declared second, so its views are added later and drawn above the others.
     */
    internal abstract class IProxy(parent: ViewGroup) {
        var isPlaying: Boolean = false
        val viewAnimatorSet = SparseArray<AnimatorSet>(9)
        val viewList = mutableListOf<SimpleDraweeView>().apply {
            for (i in 0..8) {
                val view = SimpleDraweeView(parent.context).apply {
                    layoutParams = FrameLayout.LayoutParams(SIZE, SIZE)
                    visibility = View.GONE
                }
                add(view)
                parent.addView(view)
            }
        }.toList()

        fun createAnimator(event: BindXYEvent) {
            // An event with a seat outside 0..8, or with a non-positive center, is ignored, and
            // any earlier set for that seat is kept.
            if (event.micSite in 0..8 && event.centerX > 0 && event.centerY > 0) {
                val view = viewList[event.micSite]
                val animatorSet = AnimatorSet()
                // Eleven keyframes over 2000 ms are 200 ms apart, so the view stays upright for
                // 1000 ms and then swings by ±15 degrees.
                val rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 0f, 0f, 0f, 0f, 0f,
                        15f, -15f, 15f, -15f, 0f).apply {
                    duration = 2000
                }
                val path = Path().apply {
                    moveTo(SCREEN_CENTER_X, SCREEN_CENTER_Y)
                    // The view ends centered on the seat point, raised by the status bar height.
                    // For example, a seat at (300, 900) with a HALF_SIZE of 100 and a 50 px bar
                    // ends at (200, 750).
                    lineTo((event.centerX - HALF_SIZE).toFloat(), event.centerY - HALF_SIZE - STATUS_BAR_HEIGHT)
                }
                // after() makes the translation wait for every opening animator to end. before()
                // starts the rotation when the 1000 ms translation ends, while the 2000 ms shrink
                // is still running. For others' gifts, the rotation therefore runs from 2250 ms to
                // 4250 ms.
                val animator = animatorSet
                        .play(ObjectAnimator.ofFloat(view, "translationX", "translationY", path).setDuration(1000))
                        .with(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f, 0.5f, 0.3f).setDuration(2000))
                        .with(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f, 0.5f, 0.3f).setDuration(2000))
                for (i in createStartAnimator(view)) {
                    animator.after(i)
                }
                animator.before(rotationAnimator)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    // When this seat's set ends, the view hides and isPlaying clears, so the next
                    // tick can poll another event.
                    override fun onAnimationEnd(animation: Animator?) {
                        view.visibility = View.GONE
                        isPlaying = false
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        isPlaying = true
                        view.visibility = View.VISIBLE
                    }
                })
                viewAnimatorSet.put(event.micSite, animatorSet)
            }
        }

        val giftPlayEventList = PriorityQueue<PlayEvent>()

        abstract fun createStartAnimator(target: View): List<Animator>
        fun addPlayEvent(event: PlayEvent) {
            giftPlayEventList.add(event)
        }

        /**
         * Each call polls at most one event. Every listed seat gets the icon, but only seats with
         * a bound set animate. If none of them animate, isPlaying stays false and the next tick
         * polls again.
         */
        fun play() {
            if (!isPlaying) {
                giftPlayEventList.poll()?.run {
                    micSite.forEach {
                        viewList[it].setImageURI(giftIconUrl)
                        viewAnimatorSet.get(it)?.start()
                    }
                }
            }
        }
    }

    class PlayEvent(val giftIconUrl: String, val micSite: IntArray, val me: Boolean = false) : Comparable<PlayEvent> {
        /**
         * The shared counter gives every event a unique, increasing number, so the queue releases
         * events in the order they were constructed.
         */
        private val order = nextOrder.getAndIncrement()

        override fun compareTo(other: PlayEvent): Int {
            return order.compareTo(other.order)
        }

        companion object {
            private val nextOrder = AtomicLong()
        }
    }

    class BindXYEvent(val micSite: Int, val centerX: Int, val centerY: Int)
}
