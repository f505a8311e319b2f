/*
 * Turns each mic queue button status into the button's visibility and text, logging the proxy's
 * desc with the new value. The text comes from the proxy's myIndex, queueLength or desc, depending
 * on the state.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.widget.TextView
import androidx.lifecycle.Observer
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView

internal class MicQueueObserver(
    private val proxy: LiveRoomViewModel.MicQueueProxy,
    private val activity: LiveRoomActivity,
    private val btn: TextView
) : Observer<MicQueueButtonStatus> {
    override fun onChanged(value: MicQueueButtonStatus?) {
        Log.d(activity.TAG, "${proxy.desc} $value")
        // The button is shown first so every state except HIDE ends up visible.
        showView(btn)
        when (value) {
            MicQueueButtonStatus.HIDE -> hideView(btn)
            // myIndex counts from zero, so the first place in the queue shows "1".
            MicQueueButtonStatus.IN_QUEUE -> {
                // 在自定义麦序里
                btn.text = "${proxy.myIndex + 1}"
            }
            MicQueueButtonStatus.ON_MIC -> {
                // 在麦上，自定义麦序始终显示下麦
                btn.text = "下麦"
            }
            MicQueueButtonStatus.COMPERE -> {
                // 有人排队时显示排队人数
                showView(btn)
                btn.text = if (proxy.queueLength > 0) {
                    "${proxy.queueLength}"
                } else {
                    proxy.desc
                }
            }
            else -> {
                btn.text = proxy.desc
            }
        }
    }
}
