/*
 * Delegate for a delegate-based RecyclerView adapter that renders each LabelModel in a mixed
 * BaseModel list as a single text row from item_home_label. isForViewType claims the rows,
 * onCreateViewHolder inflates the layout, and onBindViewHolder fills in the name and turns the
 * model's dp spacing values into pixel padding through getDp.
 */
package com.gz1918.gamecp.me.adapter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.me.model.LabelModel
import com.gz1918.gamecp.me.model.ProductModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class LabelAdapter() : AdapterDelegate<List<BaseModel>>() {
    private val TAG = "RelationAdapter"

    /**
     * Converts dp to pixels with the system display density. Adding 0.5 before truncating rounds
     * positive values to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, so 14
     * px.
     */
    fun getDp(dp: Int): Int {
        return (dp*Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items.get(position) is LabelModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_home_label, parent, false)
        return  ViewHolder(view)
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        // The cast holds because isForViewType routes only LabelModel rows to this delegate.
        val current = items.get(position) as LabelModel
        holder as ViewHolder
        holder.name.setText(current.name)
        // Only the top and bottom padding come from the model, while left and right keep the
        // layout's own padding.
        holder.name.setPadding(holder.name.paddingLeft, getDp(current.paddingTop), holder.name.paddingRight, getDp(current.paddingBottom))
        // the label's top margin is applied as top padding of the item view
        if (current.marginTop != null) {
            holder.itemView.setPadding(0, getDp(current.marginTop!!), 0, 0)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, current: ProductModel, target: Int, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
    }
}
