/*
 * Renders income records in a RecyclerView, each row showing the signed amount, a short timestamp
 * and a label chosen by the record's reason. The owning activity fills and clears incomeList
 * directly, then calls notifyDataSetChanged.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.formatShortTime

class IncomeAdapter(val context: Context) : RecyclerView.Adapter<IncomeAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var incomeList = mutableListOf<IncomeItem>()
    
    override fun getItemCount(): Int {
        return incomeList.size
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.income_recycler_view_item, parent, false))
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = incomeList[position]
        holder.delta.text = item.deltaString()
        holder.datetime.text = formatShortTime(item.create_time)
        // The colour is reset to black on every bind because a recycled holder may still carry the
        // withdrawal colour.
        holder.delta.setTextColor(Color.BLACK)
        
        // The labels mean order completed, withdrawal, and refund after a failed withdrawal; any
        // other reason code shows unknown status.
        when (item.reason) {
            REASON_ORDER -> holder.desc.text = "完成订单"
            REASON_WITHDRAW -> {
                holder.desc.text = "提现"
                holder.delta.setTextColor(Color.parseColor("#FF46B3FF"))
            }
            REASON_BACK -> holder.desc.text = "提现失败退款"
            else -> holder.desc.text = "未知状态"
        }
    }
    
    /**
     * Looks up the three row views once per inflated layout, so binding reuses them without
     * searching the view tree again.
     */
    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val desc: TextView = item.findViewById(R.id.desc)
        val datetime: TextView = item.findViewById(R.id.datetime)
        val delta: TextView = item.findViewById(R.id.delta)
    }
}
