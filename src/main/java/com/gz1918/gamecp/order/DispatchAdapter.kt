/*
 * Shows DispatchOrder rows in a RecyclerView, each with product name, icon, short creation time,
 * content and a join button. Tapping join asks the view model whether the order can be joined, and
 * only on a true answer opens the live room for that order's room_id with FLAG_ACTIVITY_CLEAR_TOP.
 * The activity that owns the list assigns the orders and sets viewModel, which is lateinit and
 * must be set before any join tap.
 */
package com.gz1918.gamecp.order

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.LiveRoomActivity
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.setNonQuickClickListener

class DispatchAdapter(val context: BaseActivity): RecyclerView.Adapter<DispatchAdapter.OrderHolder>() {

    private val inflater = LayoutInflater.from(context)
    lateinit var viewModel: DispatchOrderViewModel

    var orders: List<DispatchOrder> = listOf()
        set(value) {
            field = value
            // Every assignment redraws all rows with no diffing, even when the new list is the
            // same.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val view = inflater.inflate(R.layout.dispatch_item, parent, false)
        return OrderHolder(view)
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val order = orders[position]
        holder.gameName.text = order.product_name
        holder.gameIcon.setImageURI(order.product_icon)
        holder.time.text = formatShortTime(order.create_time)
        holder.content.text = order.content
        // The listener is attached again on each bind, so a recycled holder acts on the order it
        // currently shows.
        holder.join.setNonQuickClickListener {
            viewModel.checkCanJoin(order) {
                if (it) {
                    LiveRoomActivity.startActivity(context, order.room_id, true) {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                }
            }
        }
    }

    inner class OrderHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val gameName: TextView = itemView.findViewById(R.id.game_name)
        val gameIcon: SimpleDraweeView = itemView.findViewById(R.id.game_icon)
        val time: TextView = itemView.findViewById(R.id.time)
        val content: TextView = itemView.findViewById(R.id.content)
        val join: TextView = itemView.findViewById(R.id.join)
    }

}
