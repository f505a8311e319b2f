/*
 * Binds GameSeivice items from a mixed BaseModel list to RecyclerView rows through the
 * adapterdelegates library. The adapter first asks isForViewType about each position, then creates
 * a holder from item_user_prodect, then binds the icon, name, price and status switch. Row taps
 * and switch changes are handed out through the two constructor callbacks, not handled here.
 */
package com.gz1918.gamecp.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class UserProductDelegate(
    private val onStatusChange: (GameSeivice, Boolean) -> Unit,
    private val onClickListener: (GameSeivice, Int, Int) -> Unit
) : AdapterDelegate<List<BaseModel>>() {

    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        // Only GameSeivice items claim a position, so other BaseModel subtypes are not bound by
        // this delegate.
        return items[position] is GameSeivice
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_user_prodect, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        items: List<BaseModel>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        // The cast holds because the adapter routes a position here only after isForViewType
        // returned true for it.
        val item = items[position] as GameSeivice
        holder as ViewHolder
        //图标圆角
        val params = RoundingParams.fromCornersRadius(6F)
        // Rounds the corners with a 6-pixel radius before the image loads.
        holder.icon.hierarchy.roundingParams = params
        holder.icon.setImageURI(item.icon)
        holder.name.text = item.product_name
        // Joins the price and unit with fixed text, e.g. price 30 and unit "h" give "30币/h".
        holder.price.text = "${item.price}币/${item.unit}"
        holder.itemView.setOnClickListener {
            // Passes the fixed value 1 with the position captured when the row was bound.
            onClickListener(item, 1, position)
        }
        // Status 1 is on; the listener is set after the state so binding does not send it.
        holder.status.setOnCheckedChangeListener(null)
        holder.status.isChecked = item.status == 1
        holder.status.setOnCheckedChangeListener { _, isChecked -> onStatusChange(item, isChecked) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: SimpleDraweeView = itemView.findViewById(R.id.icon)
        val name: TextView = itemView.findViewById(R.id.name)
        val price: TextView = itemView.findViewById(R.id.price)
        val status: Switch = itemView.findViewById(R.id.status)
    }
}
