/*
 * Drives one KTV seat's views, all found under the given parent: a circular avatar with a ring for
 * voice level, an arc and a label for remaining singing time, and a floating label for time
 * changes. The private void flag is set only through setVoid. When it is true, setProgress ignores
 * level updates and the avatar border width is zero. updateImageURI marks the seat as taken, or
 * falls back to the empty-seat image when the URI is null. The animator set is built on the first
 * showChangeTime call and then reused.
 */
package com.gz1918.gamecp.audio_room.ktv_room

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.generic.RoundingParams
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.component.ArcView
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.IMicSiteView
import com.gz1918.gamecp.component.RingWaveView
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.customview.gift.GiftAnimatorLayout
import org.greenrobot.eventbus.EventBus

class KtvMicSiteView(parent: View) : IMicSiteView {
    companion object {
        private const val TAG = "KtvMicSiteView"
    }

    private val waveView: RingWaveView = parent.findViewById(R.id.wave_view)
    private val avatarView: AvatarDraweeView = parent.findViewById(R.id.mic_site_avatar)
    val restTimeView: ArcView = parent.findViewById(R.id.rest_time_view)
    private val restTimeText: TextView = parent.findViewById(R.id.rest_time_text)
    private val restTimeImage: ImageView = parent.findViewById(R.id.rest_time_image)
    private val changeTimeText: TextView = parent.findViewById(R.id.change_time)
    private val roundingParams: RoundingParams = RoundingParams()
    /**
     * Starts as true, so setProgress does nothing until updateImageURI gets a non-null URI.
     */
    private var void: Boolean = true

    private var animatorSet: AnimatorSet? = null

    private val voidRes: Int = R.drawable.ic_empty_mic_site

    /**
     * Only keys 1 to 9 exist, and setRestSingTime looks one up only when the second count is in
     * that range, so getValue never misses.
     */
    private val digitImage = mapOf(
        1 to R.drawable.gift_digital_1,
        2 to R.drawable.gift_digital_2,
        3 to R.drawable.gift_digital_3,
        4 to R.drawable.gift_digital_4,
        5 to R.drawable.gift_digital_5,
        6 to R.drawable.gift_digital_6,
        7 to R.drawable.gift_digital_7,
        8 to R.drawable.gift_digital_8,
        9 to R.drawable.gift_digital_9
    )

    init {
        roundingParams.setRoundAsCircle(true)
        roundingParams.setBorder(Color.WHITE, 1f)
        avatarView.hierarchy.roundingParams = roundingParams
    }

    /**
     * The same RoundingParams object is changed in place and then assigned to the hierarchy again,
     * so the new border width is applied.
     */
    private fun setVoid(value: Boolean) {
        void = value
        waveView.setCurrentProgress(0)
        waveView.void = value
        if (value) {
            roundingParams.setBorderWidth(0f)
        } else {
            roundingParams.setBorderWidth(ComponentUtil.dpToPixel(1f))
        }
        avatarView.hierarchy.roundingParams = roundingParams
    }

    override fun updateImageURI(uriString: String?) {
        // A seat without an avatar shows as empty.
        if (uriString == null) {
            setVoidSite()
            return
        }
        setVoid(false)
        // Width and height are read when this runs, so a call before layout puts 0 into both.
        avatarView.setImageURI("$uriString?imageView2/1/w/${avatarView.width}/h/${avatarView.height}/format/jpg/q/100")
    }

    override fun setVoidSite() {
        Log.v(TAG, "set void")
        setVoid(true)
        updateVoidSite()
        waveView.setCurrentProgress(0)
    }

    override fun updateSex(sex: Int) {
        avatarView.sex(sex)
    }

    /**
     * post defers the work until the view has been laid out, so the position and size are real
     * values. For example, a window position of (100, 300) and an 80x80 avatar give a center of
     * (140, 340), since shr 1 halves the size.
     */
    override fun postBindXYEvent(micSite: Int) {
        avatarView.post {
            val location = IntArray(2)
            avatarView.getLocationInWindow(location)
            val x = location[0] + (avatarView.width shr 1)
            val y = location[1] + (avatarView.height shr 1)
            EventBus.getDefault().post(GiftAnimatorLayout.BindXYEvent(
                micSite,x, y
            ))
        }
    }

    override fun setProgress(progress: Int) {
        if (!void) {
            waveView.setCurrentProgress(progress)
        }
    }

    private fun updateVoidSite() {
        avatarView.setActualImageResource(voidRes)
    }

    /**
     * time and totalTime are in milliseconds. From 60 seconds up the label reads
     * minutes'seconds'', so 75000 gives "1'15''" and 65000 gives "1' 5''" because %2d pads with a
     * space. From 10 to 59 the label shows only the number. From 1 to 9 the label is cleared and a
     * digit image is shown instead. At 0 or below both are blank.
     */
    fun setRestSingTime(time: Long, totalTime: Long) {
        val second = time / 1000
        hideView(restTimeImage)
        if (second >= 60) {
            restTimeText.text = String.format("%d'%2d''", (second / 60), second % 60)
        } else {
            if (second > 9) {
                restTimeText.text = String.format("%2d", second)
            } else if (second > 0) {
                restTimeText.text = ""
                showView(restTimeImage)
                restTimeImage.setImageResource(digitImage.getValue(second.toInt()))
            } else {
                restTimeText.text = ""
            }
        }

        // The arc shows elapsed time. For example, a total of 180000 with 60000 remaining sets the
        // progress to 120000.
        restTimeView.maxProgress = totalTime.toInt()
        restTimeView.currentProgress = restTimeView.maxProgress - time.toInt()
    }

    /**
     * A change of zero shows nothing. A positive change gets a "+", while a negative one already
     * carries its "-".
     */
    fun showChangeTime(time: Long) {
        if (time == 0L) {
            return
        }

        val sign = if (time >= 0) "+" else ""
        changeTimeText.text = "$sign${time}秒"

        // Each child runs for 1000 ms. The label slides up 6 dp while fading from 0.5 to 1, then
        // fades out to 0, about two seconds in all.
        if (animatorSet == null) {
            animatorSet = AnimatorSet().apply {
                duration = 1000
                play(
                    ObjectAnimator.ofFloat(changeTimeText, "translationY", getDp(6).toFloat(), 0f)
                ).with(ObjectAnimator.ofFloat(changeTimeText, "alpha", 0.5f, 1f)).before(
                    ObjectAnimator.ofFloat(changeTimeText, "alpha", 1f, 0f))
            }
        }
        // Cancelling first means a new change that arrives mid-animation restarts the animation
        // from the beginning.
        animatorSet?.cancel()
        animatorSet?.start()
    }

    /**
     * Only the avatar is exposed, not the parent view.
     */
    override val view: View get() {
        return avatarView
    }

}
