/*
 * Asks a MsgProducer for a message on each timer tick and keeps at most 50 messages for display.
 * It reports every reset, removal and addition to a RoomMsgListListener. stop cancels the timer
 * and clears it so a later start works again. getMsgList returns the live backing list, not a
 * copy.
 */
package com.gz1918.gamecp.audio_room.live_room

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.TimerTaskArg
import com.gz1918.gamecp.common.commonTimerTask
import java.util.Timer

/**
 * Room messages worker.
 */
class RoomMsgWorker(
        private val msgProducer: MsgProducer
) {

    interface MsgProducer {
        fun fetchRoomMsg(): RoomMessage?
    }

    private val TAG = "LiveRoomMsgWorker"
    private val interval: Long = 500

    private var msgListListener: RoomMsgListListener? = null
    private var timer: Timer? = null
    private val displayMsgList = arrayListOf<RoomMessage>()
    fun getMsgList(): List<RoomMessage> = displayMsgList

    private fun getItemCount() = displayMsgList.size

    fun getMsgListListener() = msgListListener
    fun setMsgListListener(listener: RoomMsgListListener?) {
        Log.d(TAG, "set listener to $listener")
        msgListListener = listener
    }

    fun start() {
        // The null check means repeated start calls create only one timer.
        if (timer == null) {
            Log.d(TAG, "start room msg timer")
            timer = commonTimerTask(TimerTaskArg(interval)) {
                val msg = msgProducer.fetchRoomMsg()
                // A null fetch adds nothing on that tick.
                if (msg != null) addMessage(msg)
            }
        }
    }

    fun stop() {
        Log.d(TAG, "stop room msg timer $timer")
        timer?.cancel()
        timer = null
    }

    fun reset() {
        displayMsgList.clear()
        msgListListener?.onReset()
    }

    private fun addMessage(msg: RoomMessage) {
        // At the cap the oldest message goes first. With 50 shown, index 0 is removed and
        // reported, then the new message is appended and reported, leaving 50.
        if (getItemCount() >= MAX_DISPLAY_MSG) {
            displayMsgList.removeAt(0)
            msgListListener?.onRemoveMessage(0)
        }
        displayMsgList.add(msg)
        msgListListener?.onAddMessage()
    }

    companion object {
        private const val MAX_DISPLAY_MSG = 50
    }
}
