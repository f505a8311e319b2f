/*
 * Shows a list of orders in a RecyclerView, one row per order, with a status label, avatar, price
 * and up to two action buttons. Which buttons appear depends on the order status and on whether
 * the current user created the order. Assigning orders rebinds every row. The status buttons call
 * updateStatus, which asks viewModel to change the status; only on success does it update the
 * Order in place and redraw that single row. Other click handlers open the chat, detail or
 * create-order screens.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.coinsFormat
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.service.product.Order
import com.gz1918.gamecp.session.ChatActivity

class OrdersAdapter(val context: Context) : RecyclerView.Adapter<OrdersAdapter.OrderHolder>() {
    inner class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gameName: TextView = itemView.findViewById(R.id.game_name)
        val header: AvatarDraweeView = itemView.findViewById(R.id.header)
        val status: TextView = itemView.findViewById(R.id.status)
        val gameIcon: SimpleDraweeView = itemView.findViewById(R.id.game_icon)
        val nick: TextView = itemView.findViewById(R.id.game_nick)
        val detail: TextView = itemView.findViewById(R.id.detail)
        val price: TextView = itemView.findViewById(R.id.price)
        val chat: ImageView = itemView.findViewById(R.id.chat)
        val ok: TextView = itemView.findViewById(R.id.btn_ok)
        val cancel: TextView = itemView.findViewById(R.id.btn_cancel)
    }

    /**
     * The setter calls notifyDataSetChanged, so assigning any list, even an equal one, rebinds
     * every visible row without diffing.
     */
    var orders: List<Order> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val inflater = LayoutInflater.from(context)

    /**
     * Must be assigned by the owner before a status button is tapped, since updateStatus reads it
     * and an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: OrderViewModel

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val view = inflater.inflate(R.layout.order_recycleriview_item, parent, false)
        return OrderHolder(view)
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val order = orders[position]
        holder.gameName.text = order.product_name
        holder.gameIcon.setImageURI(order.product_icon)
        // Holders are recycled, so both buttons and the status colour are reset here before the
        // when block turns on only what this status needs. Without this, a reused row could still
        // show buttons from the order it displayed before.
        holder.ok.visibility = View.GONE
        holder.cancel.visibility = View.GONE
        holder.status.setTextColor(Color.parseColor("#FFC0C5CC"))
        // Status label and available actions depend on the order state and on which side of the order this user is
        when (order.status) {
            ORDER_PENDING -> {
                holder.status.text = CPApplication.INSTANCE!!.getString(R.string.order_pending)
                holder.status.setTextColor(Color.parseColor("#FFF84B87"))
                // When isFromMe is false, this user is the receiving side and may accept (moving
                // the order to ORDER_GOING) or reject it; the creator can only cancel.
                if (!order.isFromMe) {
                    holder.ok.visibility = View.VISIBLE
                    holder.ok.text = "确认订单"
                    holder.ok.setNonQuickClickListener {
                        updateStatus(order, ORDER_GOING)
                    }
                    holder.cancel.visibility = View.VISIBLE
                    holder.cancel.text = "拒绝订单"
                    holder.cancel.setNonQuickClickListener {
                        updateStatus(order, ORDER_REJECT)
                    }
                } else {
                    holder.cancel.visibility = View.VISIBLE
                    holder.cancel.text = "取消订单"
                    holder.cancel.setNonQuickClickListener {
                        updateStatus(order, ORDER_CANCEL)
                    }
                }
            }
            ORDER_GOING -> {
                holder.status.text = CPApplication.INSTANCE!!.getString(R.string.order_going)
                // While an order is going, only the receiving side gets buttons. Its cancel button
                // sends ORDER_REJECT rather than ORDER_CANCEL, and both statuses show the same
                // label in the branch below.
                if (!order.isFromMe) {
                    holder.ok.visibility = View.VISIBLE
                    holder.ok.text = "完成订单"
                    holder.ok.setNonQuickClickListener {
                        updateStatus(order, ORDER_DONE)
                    }
                    holder.cancel.visibility = View.VISIBLE
                    holder.cancel.text = "取消订单"
                    holder.cancel.setNonQuickClickListener {
                        updateStatus(order, ORDER_REJECT)
                    }
                }
            }
            ORDER_CANCEL,ORDER_REJECT -> {
                holder.status.text = CPApplication.INSTANCE!!.getString(R.string.order_cancel)
            }
            ORDER_DONE -> {
                holder.status.text = CPApplication.INSTANCE!!.getString(R.string.order_done)
                holder.status.setTextColor(Color.parseColor("#FF2FB3EF"))
                // After completion, only the creator is offered the step to ORDER_CONFIRM.
                if (order.isFromMe) {
                    holder.ok.visibility = View.VISIBLE
                    holder.ok.text = "确认完成"
                    holder.ok.setNonQuickClickListener {
                        updateStatus(order, ORDER_CONFIRM)
                    }
                }
            }
            ORDER_CONFIRM -> {
                holder.status.text = CPApplication.INSTANCE!!.getString(R.string.order_comfirm)
                holder.status.setTextColor(Color.parseColor("#FF2FB3EF"))
                // A confirmed order offers its creator a new order for the same receiver (to_uid)
                // and product.
                if (order.isFromMe) {
                    holder.ok.visibility = View.VISIBLE
                    holder.ok.text = "再来一单"
                    holder.ok.setNonQuickClickListener {
                        CreateOrderActivity.startActivity(context, order.to_uid, order.product_id)
                    }
                }
            }
            ORDER_OVERDUE -> {
                holder.status.text = "已过期"
            }
            else -> {
                holder.status.text = "未知"
            }
        }
        holder.nick.text = order.nick
        holder.header.sex(order.sex)
        // A null avatar is passed on as an empty string before it is resized.
        holder.header.setImageURI(imageFitSize(order.avator ?: "", 100, 100, 100))
        holder.detail.text = order.detail
        holder.price.text = order.total.coinsFormat()

        holder.chat.setNonQuickClickListener {
            // Chat opens with the other party: the receiver if this user created the order,
            // otherwise the sender.
            val uid = if (order.isFromMe) order.to_uid else order.from_uid
            ChatActivity.startActivity(context, uid.toString())
        }

        holder.itemView.setNonQuickClickListener {
            OrderDetailActivity.startActivity(context, order.order_id)
        }
    }

    /**
     * Finds the row with indexOf, which compares using Order's equals, and then rebinds only that
     * position.
     */
    private fun refreshItem(order: Order) {
        notifyItemChanged(orders.indexOf(order))
    }

    /**
     * The callback gets a success flag. On false nothing changes locally, so the row keeps its old
     * status and buttons. On true the new status is written into the same Order object the list
     * holds, so the rebind sees it without reassigning orders.
     */
    private fun updateStatus(order: Order, status: Int) {
        viewModel.updateOrderStatus(order, status) {
            if (it) {
                order.status = status
                refreshItem(order)
            }
        }
    }
}
