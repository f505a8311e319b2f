/*
 * Passes each dispatch order change to the activity's manager, then drives the dispatch label.
 * With no order, the shared dispatchTimer is cancelled and the label is reset. With an order, a
 * timer ticks every 200 ms on the UI thread to show the time elapsed since create_time.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.widget.TextView
import androidx.lifecycle.Observer
import com.gz1918.gamecp.R
import com.gz1918.gamecp.order.DispatchOrder
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

internal class DispatchOrderObserver(
    private val activity: LiveRoomActivity
) : Observer<DispatchOrder?> {
    override fun onChanged(t: DispatchOrder?) {
        activity.dispatchOrderManager.onDispatchOrderChanged(t)
        if (t == null) {
            // 没有派单
            activity.dispatchTimer?.cancel()
            activity.dispatchTimer = null
            activity.findViewById<TextView>(R.id.dispatch_info).text = "派单"
        } else {
            // 有派单了
            activity.dispatchTimer?.cancel()
            activity.dispatchTimer = Timer().also {
                it.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        activity.runOnUiThread {
                            if (activity.findViewById<TextView>(R.id.dispatch_info) == null) return@runOnUiThread
                            // Seconds since creation, clamped at 0: 125 becomes "02:05", and
                            // minutes are not wrapped, so 3700 shows "61:40".
                            val diff = max(System.currentTimeMillis() / 1000 - t.create_time, 0L)
                            val dispatchTime = "%02d:%02d".format(diff / 60, diff % 60)
                            activity.findViewById<TextView>(R.id.dispatch_info).text = "派单 $dispatchTime"
                        }
                    }
                }, 0L, 200L)
            }
        }
    }

}
