/*
 * Binds charm bill entries to two row layouts. Entries whose reason is REASON_CHARM get view type
 * 0 and a gift row with an icon and a count. All other entries get type 1 and a row with a text
 * description. onBindViewHolder fills the shared delta and time fields first, then branches on the
 * holder subclass. The list is public and mutable: CharmActivity changes it and calls
 * notifyDataSetChanged itself.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.normalFitSIze
import com.gz1918.gamecp.service.ServiceFactory

class CharmAdapter(val context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<CharmAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    var incomeList: MutableList<IncomeItem> = arrayListOf()

    override fun getItemCount() = incomeList.size

    override fun getItemViewType(position: Int): Int {
        return if (incomeList[position].reason == REASON_CHARM) {      // 4代表礼物
            0
        } else {
            1
        }
    }

    /**
     * The viewType comes from getItemViewType, so 0 always pairs with GiftViewHolder and any other
     * value pairs with DescViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.charm_recycler_view_item, parent, false)
                viewHolder = GiftViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.income_recycler_view_item, parent, false)
                viewHolder = DescViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = incomeList[position]
        holder.delta.text = item.deltaInteger()
        holder.datetime.text = com.gz1918.gamecp.common.formatShortTime(item.create_time)

        if (holder is DescViewHolder) {
            // Rows are recycled, and a withdraw row turns the delta blue. Resetting to black first
            // keeps that color from carrying over to a reused row of another reason.
            holder.delta.setTextColor(Color.BLACK)
            when (item.reason) {
                REASON_BACK -> {
                    holder.desc.text = "提现失败退款"
                }
                REASON_CHARM_WITHDRAW -> {       // 提现
                    holder.desc.text = "提现"
                    holder.delta.setTextColor(Color.parseColor("#FF46B3FF"))
                }
                else -> {
                    holder.desc.text = "未知状态"
                }
            }
        } else if (holder is GiftViewHolder) {
            // The icon is looked up by gift_id in the config service. If no gift or icon is found,
            // an empty string is passed on with the 60×60 size.
            item.gift_id?.let {
                val icon = ServiceFactory.configService.giftItemWithId(it)?.icon
                holder.giftIcon.setImageURI(normalFitSIze(icon ?: "", 60, 60))
            }
            item.amount?.let {
                // Prefixes the count with a multiplication sign, so an amount of 3 shows as "×3".
                holder.amount.text = "×" + it
            }
        }

    }

    /**
     * Base holder for the views both row layouts share, which lets onBindViewHolder set the delta
     * and time before checking the subclass.
     */
    open inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val datetime: TextView = itemView.findViewById(R.id.datetime)
        val delta: TextView = itemView.findViewById(R.id.delta)
    }

    inner class DescViewHolder(itemView: View) : ViewHolder(itemView) {
        val desc: TextView = itemView.findViewById(R.id.desc)
    }

    inner class GiftViewHolder(itemView: View) : ViewHolder(itemView) {
        val giftIcon: SimpleDraweeView = itemView.findViewById(R.id.gift_icon)
        val amount: TextView = itemView.findViewById(R.id.amount)
    }
}
