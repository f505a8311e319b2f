/*
 * Binds one mic seat's avatar view, nickname text and optional streaming icon to a MicInfo, or
 * gives it an empty-seat look when given null. The streaming icon is shown only while the seat is
 * occupied and the holder is in compere mode, and its activated state marks active streaming.
 * Clicking the avatar forwards the seated user's uid to the shared avatar listener, and does
 * nothing while the seat is empty.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gz1918.gamecp.component.IMicSiteView
import com.gz1918.gamecp.component.setNonQuickClickListener

open class MicSiteViewHolder(val micSiteView: IMicSiteView,
                             private val nickView: TextView,
                             var voidText: String = "",
                             private val streamingView: ImageView? = null) {

    /**
     * Both setters recompute the same visibility, so setting isSit and isCompere in either order
     * ends in the same state.
     */
    var isSit = false
        set(value) {
            field = value
            streamingView?.visibility = if (value && isCompere) View.VISIBLE else View.GONE
        }
    var isCompere = false
        set(value) {
            field = value
            streamingView?.visibility = if (value && isSit) View.VISIBLE else View.GONE
        }

    private var micInfo: MicInfo? = null

    init {
        micSiteView.view.setNonQuickClickListener {
            micInfo?.let { AvatarClickListenerSingleton.default?.onAvatarClick(it.uid) }
        }
    }

    open fun setInfo(info: MicInfo?) {
        micInfo = info
        if (info != null) {
            micSiteView.updateSex(info.sex)
            micSiteView.updateImageURI(info.avatar)
            nickView.text = info.nick
            isSit = true
            updateStreaming(info.isStreaming)
        } else {
            micSiteView.setVoidSite()
            nickView.text = voidText
            isSit = false
            updateStreaming(false)
        }
    }

    fun setVolume(volume: Int) {
        micSiteView.setProgress(volume)
    }

    open fun updateStreaming(streaming: Boolean) {
        println("jdoe streaming -> $streaming")
        // Only the activated state changes here; whether the icon is visible is left to isSit and
        // isCompere.
        streamingView?.isActivated = streaming
    }

    fun updateLock(lock: Boolean) {

    }

}
