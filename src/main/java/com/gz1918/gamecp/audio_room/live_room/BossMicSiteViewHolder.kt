/*
 * Mic-seat holder for the boss seat: it marks its MicSiteView as boss type and, on top of the base
 * setInfo, shows a gold view and a background that spins for as long as the seat holds info.
 * goldView and bgView are lateinit and must be assigned before setInfo is first called.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.component.MicSiteView

class BossMicSiteViewHolder(micSiteView: MicSiteView, nickView: TextView, voidText: String = "", streamingView: ImageView? = null) : MicSiteViewHolder(micSiteView, nickView, voidText, streamingView) {

    lateinit var goldView: View
    lateinit var bgView: View

    private val bgAnimation: Animation

    init {
        micSiteView.bossType = true
        // One full turn about the view's centre every 5000 ms, repeated forever; with the linear
        // interpolator that is a steady 72 degrees per second.
        bgAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
            duration = 5000L
        }.also {
            it.interpolator = LinearInterpolator()
        }
    }

    override fun setInfo(info: MicInfo?) {
        super.setInfo(info)
        info?.let {
            showView(goldView)
            showView(bgView)
            bgView.alpha = 1.0f
            bgView.animation = bgAnimation
            bgAnimation.start()
        } ?: let {
            bgAnimation.cancel()
            bgView.alpha = 0.0f
            hideView(goldView)
            hideView(bgView)
        }
    }
}
