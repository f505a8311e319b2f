package com.gz1918.gamecp.session

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.ui.RedPointNumText
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView

/**
 * Position 0 is the fixed head row and session i sits at position i + COUNT_HEAD. For example,
 * sessions[0] is at position 1.
 */
class MsgListAdapter(private val onHeadHolderCallback: OnHeadHolderCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnHeadHolderCallback {
        fun onOrderClick()
        fun onDispatchClick()
        fun onDynamicClick()
    }

    var sessions = listOf<SessionInfo>()
        set(value) {
            field = value
            // Any new list redraws every row, head included, because no diff is computed.
            notifyDataSetChanged()
        }

    inner class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val session_order_item = itemView.findViewById<View>(R.id.session_order_item)
        val session_dispatch_item = itemView.findViewById<View>(R.id.session_dispatch_item)
        val session_dynamic_item = itemView.findViewById<View>(R.id.session_dynamic_item)

        val session_order_header = session_order_item.findViewById<SimpleDraweeView>(R.id.header)
        val session_order_title = session_order_item.findViewById<TextView>(R.id.nickname)
        val session_order_unread = session_order_item.findViewById<RedPointNumText>(R.id.unread)
        val session_order_last_msg = session_order_item.findViewById<TextView>(R.id.last_msg)

        val session_dispatch_header = session_dispatch_item.findViewById<SimpleDraweeView>(R.id.header)
        val session_dispatch_title = session_dispatch_item.findViewById<TextView>(R.id.nickname)
        val session_dispatch_unread = session_dispatch_item.findViewById<View>(R.id.dispatch_unread)
        val session_dispatch_last_msg = session_dispatch_item.findViewById<TextView>(R.id.last_msg)

        val session_dynamic_header = session_dynamic_item.findViewById<SimpleDraweeView>(R.id.header)
        val session_dynamic_title = session_dynamic_item.findViewById<TextView>(R.id.nickname)
        val session_dynamic_unread = session_dynamic_item.findViewById<RedPointNumText>(R.id.unread)
        val session_dynamic_last_msg = session_dynamic_item.findViewById<TextView>(R.id.last_msg)
    }

    inner class SessionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header = itemView.findViewById<AvatarDraweeView>(R.id.header)
        val nickname = itemView.findViewById<TextView>(R.id.nickname)
        val last_msg = itemView.findViewById<TextView>(R.id.last_msg)
        val datetime = itemView.findViewById<TextView>(R.id.datetime)
        val unread = itemView.findViewById<RedPointNumText>(R.id.unread)
    }

    override fun getItemCount(): Int {
        // There is always one head row, so an empty session list still shows the order, dispatch
        // and dynamic entries.
        return sessions.size + COUNT_HEAD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_HEAD -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.session_recyclerview_item_head, parent, false)
                return HeadHolder(itemView)
            }
            TYPE_LIST -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.session_recyclerview_item, parent, false)
                return SessionHolder(itemView)
            }
            else -> throw RuntimeException("not allow type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeadHolder -> {
                // Listeners are set again on each bind, so every head rebind replaces them.
                holder.session_order_item.setOnClickListener {
                    onHeadHolderCallback.onOrderClick()
                }

                holder.session_dispatch_item.setOnClickListener {
                    onHeadHolderCallback.onDispatchClick()
                }

                holder.session_dynamic_item.setOnClickListener {
                    onHeadHolderCallback.onDynamicClick()
                }


                holder.session_order_header.setActualImageResource(R.drawable.ic_msg_list_order)
                holder.session_order_title.text = "订单消息"
                holder.session_order_unread.setNumber(headData.orderCount)
                holder.session_order_last_msg.text = headData.orderContent


                holder.session_dispatch_header.setActualImageResource(R.drawable.ic_msg_list_dispatch)
                holder.session_dispatch_title.text = "派单消息"
                // Dispatch shows only a dot for unread, never a count.
                holder.session_dispatch_unread.visibility = if (headData.dispatch) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.session_dispatch_last_msg.text = "点击查看最新派单消息"

                holder.session_dynamic_header.setActualImageResource(R.drawable.ic_msg_list_dynamic)
                holder.session_dynamic_title.text = "动态消息"
                holder.session_dynamic_unread.setNumber(headData.dynamicCount)
                holder.session_dynamic_last_msg.text = headData.dynamicContent
            }
            is SessionHolder -> {
                // session rows come after the single head row
                val info = sessions[position - COUNT_HEAD]
                if (info.peer_info.uid == SYSTEM_UID) {
                    holder.header.setActualImageResource(R.drawable.ic_msg_list_system)
                    // This throws if CPApplication.INSTANCE has not been set.
                    holder.nickname.text = CPApplication.INSTANCE!!.getString(R.string.system_msg)
                    holder.nickname.isActivated = true
                } else {
                    holder.header.sex(info.peer_info.sex)
                    // Requests the avatar sized to 135×135.
                    holder.header.setImageURI(imageFitSize(info.peer_info.header_img, 135, 135))
                    holder.nickname.text = info.peer_info.nick
                    // Holders are recycled, so the activated state set for the system row must be
                    // cleared here. Otherwise a normal row could keep the system styling.
                    holder.nickname.isActivated = false
                }

                val lastImmsg = info.last_immsg
                holder.last_msg.text = lastImmsg?.tips
                // An empty string clears a time left over from a recycled row when the session has
                // no last message.
                holder.datetime.text = if (lastImmsg != null) {
                    formatShortTime(lastImmsg.date)
                } else {
                    ""
                }
                holder.unread.setNumber(info.unread_count)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the head, which matches COUNT_HEAD = 1. Changing COUNT_HEAD means
        // changing this test and the offset in onBindViewHolder too.
        return if (position == 0) {
            TYPE_HEAD
        } else {
            TYPE_LIST
        }
    }

    companion object {
        private const val TYPE_HEAD = 0
        private const val TYPE_LIST = 1

        const val COUNT_HEAD = 1

        data class HeadData(
                var orderCount: Int = 0,
                var orderContent: CharSequence? = null,
                var dispatch: Boolean = false,
                var dynamicCount: Int = 0,
                var dynamicContent: CharSequence? = null
        )
    }

    var headData = HeadData()
        set(value) {
            field = value
            // The head row is always position 0. Passing the new data as a payload lets
            // RecyclerView rebind the existing head holder in place; the two-argument
            // onBindViewHolder still redraws the whole head.
            notifyItemChanged(0, value)
        }
}
