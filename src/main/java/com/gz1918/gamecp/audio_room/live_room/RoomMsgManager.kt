package com.gz1918.gamecp.audio_room.live_room

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the room's message list. msgList is the worker's own display list, so the adapter reads
 * the worker's changes directly and this manager only tells the RecyclerView what changed.
 */
class RoomMsgManager(private val recyclerView: RecyclerView, msgList: List<RoomMessage>) : RoomMsgListListener {

    private val adapter = RoomMsgListAdapter(recyclerView.context)

    init {
        adapter.msgList = msgList
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        scrollToLast()
    }

    override fun onReset() {
        adapter.notifyDataSetChanged()
    }

    override fun onAddMessage() {
        // Follows new messages only while the list is at its end, so reading older ones is not
        // interrupted.
        val atEnd = !recyclerView.canScrollVertically(1)
        adapter.notifyItemInserted(adapter.itemCount - 1)
        if (atEnd) scrollToLast()
    }

    override fun onRemoveMessage(position: Int) {
        adapter.notifyItemRemoved(position)
    }

    private fun scrollToLast() {
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }
}
