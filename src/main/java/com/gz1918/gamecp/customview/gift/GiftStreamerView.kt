/*
 * Shows gift notifications as a banner that slides in from the left, pulses the gift icon, then
 * slides back out. Events posted on EventBus reach onStreamerEvent and are queued in a priority
 * queue. While the view is attached, a background HandlerThread starts a timer task that runs only
 * when no animation is playing: it takes the head of the queue, fills the banner views and starts
 * the shared AnimatorSet. The animator's listener sets isPlaying and visibility, so one banner
 * plays at a time. Attaching starts the thread, the timer and the EventBus registration, and
 * detaching undoes them.
 */
package com.gz1918.gamecp.customview.gift

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.TimerTaskArg
import com.gz1918.gamecp.common.commonTimerTask
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView

import java.util.PriorityQueue
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GiftStreamerView : FrameLayout {

    private lateinit var backgroundHandlerThread: HandlerThread
    private lateinit var backgroundHandler: Handler
    /**
     * Set by the animator listener and read by the timer task; while it is true, polling leaves
     * queued events in place.
     */
    private var isPlaying = false
    /**
     * Null until message 0 is handled, and null again after message 1; message 0 replaces it each
     * time it runs.
     */
    private var timer: Timer? = null

    /**
     * Payload posted on EventBus for one banner; its ordering decides which queued gift is shown
     * next.
     */
    class StreamerEvent(
            val senderSex: Int,
            val senderAvatar: String,
            val senderNick: String,
            val receiverNick: String,
            val giftIcon: String,
            val giftPrice: Long,
            val giftAmount: Long
    ) : Comparable<StreamerEvent> {
        /**
         * The value is giftPrice / 100 * giftAmount in Long integer division. For example, price
         * 250 and amount 3 give 2 * 3 = 6, while price 199 and amount 3 give 1 * 3 = 3, so the
         * first is larger. Any price below 100 gives 0, so those events compare equal whatever
         * their amount.
         */
        override operator fun compareTo(other: StreamerEvent): Int {
            val left = giftPrice / 100L * giftAmount
            val right = other.giftPrice / 100L * other.giftAmount
            if(left < right) return -1
            if(left == right) return 0
            return 1
        }
    }

    /**
     * Java's PriorityQueue is a min-heap, so poll returns the event with the smallest compareTo
     * value, and ties come out in no set order.
     */
    private val streamerEventList = PriorityQueue<StreamerEvent>()

    private val streamer: View
    private val senderAvatarView: AvatarDraweeView
    private val senderNickView: TextView
    private val receiverNickView: TextView
    private val iconLayout: View
    private val iconView: SimpleDraweeView
    private val amountView: GiftAmountView
    /**
     * One AnimatorSet built in the constructor and restarted for each event, so its listener also
     * runs for every banner.
     */
    private val animator: AnimatorSet

    /**
     * The view starts GONE and is shown only by the animator listener. The layout is inflated with
     * attachToRoot false and then added by hand, so streamer is the inflated root itself. All
     * three constructors repeat this setup, so a change must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        visibility = View.GONE
        streamer = LayoutInflater.from(context).inflate(R.layout.live_room_gift_streamer, this, false)
        senderAvatarView = streamer.findViewById(R.id.gift_streamer_info_avatar)
        senderNickView = streamer.findViewById(R.id.gift_streamer_info_sender)
        receiverNickView = streamer.findViewById(R.id.gift_streamer_info_receiver)
        iconLayout = streamer.findViewById(R.id.gift_streamer_icon_layout)
        iconView = streamer.findViewById(R.id.gift_streamer_icon)
        amountView = streamer.findViewById(R.id.gift_streamer_amount)
        addView(streamer)

        animator = AnimatorSet()
        // Starts one full system display width left of its resting place and overshoots slightly
        // as it settles. The width comes from the system display metrics, not from this view's own
        // width.
        val inAnimator = ObjectAnimator.ofFloat(streamer, "translationX", -Resources.getSystem().displayMetrics.widthPixels.toFloat(), 0f).setDuration(1000)
        inAnimator.interpolator = OvershootInterpolator()
        val outAnimator = ObjectAnimator.ofFloat(streamer, "translationX", 0f, -Resources.getSystem().displayMetrics.widthPixels.toFloat()).setDuration(500)
        val scaleXAnimator = ObjectAnimator.ofFloat(iconLayout, "scaleX", 1f, 2f, 1f).setDuration(1000)
        val scaleYAnimator = ObjectAnimator.ofFloat(iconLayout, "scaleY", 1f, 2f, 1f).setDuration(1000)
        // Runs in sequence: slide in (1000 ms), then scaleX and scaleY together (1 to 2 to 1 over
        // 1000 ms), then slide out (500 ms), for about 2500 ms in total.
        animator.play(scaleXAnimator).with(scaleYAnimator).after(inAnimator).before(outAnimator)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                isPlaying = true
                visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Hides the view and clears the gate, so the next timer run can take another
                // event.
                visibility = View.GONE
                isPlaying = false
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
    }

    /**
     * Same setup as the single-argument constructor; this one is used when the view is inflated
     * from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        visibility = View.GONE
        streamer = LayoutInflater.from(context).inflate(R.layout.live_room_gift_streamer, this, false)
        senderAvatarView = streamer.findViewById(R.id.gift_streamer_info_avatar)
        senderNickView = streamer.findViewById(R.id.gift_streamer_info_sender)
        receiverNickView = streamer.findViewById(R.id.gift_streamer_info_receiver)
        iconLayout = streamer.findViewById(R.id.gift_streamer_icon_layout)
        iconView = streamer.findViewById(R.id.gift_streamer_icon)
        amountView = streamer.findViewById(R.id.gift_streamer_amount)
        addView(streamer)

        animator = AnimatorSet()
        val inAnimator = ObjectAnimator.ofFloat(streamer, "translationX", -Resources.getSystem().displayMetrics.widthPixels.toFloat(), 0f).setDuration(1000)
        inAnimator.interpolator = OvershootInterpolator()
        val outAnimator = ObjectAnimator.ofFloat(streamer, "translationX", 0f, -Resources.getSystem().displayMetrics.widthPixels.toFloat()).setDuration(500)
        val scaleXAnimator = ObjectAnimator.ofFloat(iconLayout, "scaleX", 1f, 2f, 1f).setDuration(1000)
        val scaleYAnimator = ObjectAnimator.ofFloat(iconLayout, "scaleY", 1f, 2f, 1f).setDuration(1000)
        animator.play(scaleXAnimator).with(scaleYAnimator).after(inAnimator).before(outAnimator)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                isPlaying = true
                visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
                isPlaying = false
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
    }

    /**
     * Same setup again, with a default style attribute passed to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        visibility = View.GONE
        streamer = LayoutInflater.from(context).inflate(R.layout.live_room_gift_streamer, this, false)
        senderAvatarView = streamer.findViewById(R.id.gift_streamer_info_avatar)
        senderNickView = streamer.findViewById(R.id.gift_streamer_info_sender)
        receiverNickView = streamer.findViewById(R.id.gift_streamer_info_receiver)
        iconLayout = streamer.findViewById(R.id.gift_streamer_icon_layout)
        iconView = streamer.findViewById(R.id.gift_streamer_icon)
        amountView = streamer.findViewById(R.id.gift_streamer_amount)
        addView(streamer)

        animator = AnimatorSet()
        val inAnimator = ObjectAnimator.ofFloat(streamer, "translationX", -Resources.getSystem().displayMetrics.widthPixels.toFloat(), 0f).setDuration(1000)
        inAnimator.interpolator = OvershootInterpolator()
        val outAnimator = ObjectAnimator.ofFloat(streamer, "translationX", 0f, -Resources.getSystem().displayMetrics.widthPixels.toFloat()).setDuration(500)
        val scaleXAnimator = ObjectAnimator.ofFloat(iconLayout, "scaleX", 1f, 2f, 1f).setDuration(1000)
        val scaleYAnimator = ObjectAnimator.ofFloat(iconLayout, "scaleY", 1f, 2f, 1f).setDuration(1000)
        animator.play(scaleXAnimator).with(scaleYAnimator).after(inAnimator).before(outAnimator)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                isPlaying = true
                visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
                isPlaying = false
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new thread is created on every attach because detach quits the previous one, and a
        // quit HandlerThread cannot be started again.
        backgroundHandlerThread = HandlerThread("GiftStreamerView", Process.THREAD_PRIORITY_BACKGROUND)
        backgroundHandlerThread.start()
        // message 0 starts the queue polling timer, message 1 stops it
        backgroundHandler = Handler(backgroundHandlerThread.looper) {
            when (it.what) {
                0 -> {
                    // Cancels any earlier timer first, so a repeated message 0 never leaves two
                    // pollers taking events from the queue.
                    timer?.cancel()
                    timer = commonTimerTask(TimerTaskArg(500)) {
                        if (!isPlaying) {
                            // Poll returns null when the queue is empty, and then nothing happens
                            // on this run.
                            streamerEventList.poll()?.let {
                                senderAvatarView.sex(it.senderSex)
                                // The avatar URL goes through imageFitSize with 60 by 60 before it
                                // is loaded.
                                senderAvatarView.setImageURI(imageFitSize(it.senderAvatar, 60, 60))
                                senderNickView.text = it.senderNick
                                receiverNickView.text = it.receiverNick
                                iconView.setImageURI(it.giftIcon)
                                // The Long amount is narrowed with toInt, so values outside Int
                                // range wrap around.
                                amountView.setAmount(it.giftAmount.toInt())
                                animator.start()
                            }
                        }
                    }
                }
                1 -> {
                    timer?.cancel()
                    timer = null
                }
            }
            return@Handler true
        }
        // Starts polling as soon as the handler exists, before any event can arrive through the
        // registration below.
        backgroundHandler.sendEmptyMessage(0)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering first stops new events from arriving. quitSafely still delivers messages that
     * are already due, so message 1 runs and cancels the timer before the thread ends.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        backgroundHandler.sendEmptyMessage(1)
        backgroundHandlerThread.quitSafely()
    }

    @Subscribe
    fun onStreamerEvent(event: StreamerEvent) {
        // Only queues the event; the timer task on the background path decides when it is shown.
        streamerEventList.add(event)
    }

    companion object {
        private const val TAG = "GiftStreamerView"
    }
}
