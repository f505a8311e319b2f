/*
 * Shows a list of recharge amounts as rows, one of which is marked active. Assigning recharges
 * redraws every row. A click on a row's button moves the selection and redraws only the old and
 * new rows. getSelectedRecharge reads the amount at the selected index.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.coinsFormat

class SelectRechargeAdapter(val context: Context) : RecyclerView.Adapter<SelectRechargeAdapter.ViewHolder>() {
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  var recharges: List<Int> = emptyList()
    set(value) {
      field = value
      notifyDataSetChanged()
    }
  /**
   * This is an index into recharges, not an amount. Starting at 1 marks the second row, so a
   * one-item list has no selection until a row is clicked.
   */
  private var selected: Int = 1

  private fun setSelected(value: Int) {
    val previous = selected
    selected = value
    // Both rows are rebound, the previous one to clear its activated state and the new one to set
    // it, and negative indices are skipped.
    if (previous >= 0) {
      notifyItemChanged(previous)
    }
    if (value >= 0) {
      notifyItemChanged(value)
    }
  }

  fun getSelectedRecharge(): Int? {
    // Returns null when selected is past the end of the list, e.g. selected 1 with a one-item
    // list.
    return recharges.getOrNull(selected)
  }

  override fun getItemCount(): Int {
    return recharges.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = inflater.inflate(R.layout.recharge_item, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val recharge = recharges[position]
    holder.coinImage.isActivated = position == selected
    holder.button.isActivated = position == selected
    // The listener keeps the position it had at bind time, and the next bind of this holder
    // replaces it.
    holder.button.setOnClickListener { setSelected(position) }
    holder.coins.text = recharge.coinsFormat()
    holder.rmb.text = "${recharge}元"
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val button = itemView.findViewById<View>(R.id.button)
    val coins = itemView.findViewById<TextView>(R.id.coins)
    val rmb = itemView.findViewById<TextView>(R.id.rmb)
    val coinImage = itemView.findViewById<ImageView>(R.id.coinImage)
  }
}
