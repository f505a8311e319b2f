/*
 * Delegate that renders each ProductModel in a mixed BaseModel list as a product row from
 * item_home_product, with a rounded icon, name, order count, price and unit. A click anywhere on
 * the row hands the bound ProductModel to the constructor lambda. When the model has no unit, the
 * unit falls back to the configuration service.
 */
package com.gz1918.gamecp.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.service.ServiceFactory
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class ProductAdapter(context: Context, private val onClickListener: (current: ProductModel) -> Unit) : AdapterDelegate<List<BaseModel>>() {
    private val TAG = "RelationAdapter"

    private var mOnItemClickListener: OnItemClickListener? = null
    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items.get(position) is ProductModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_home_product, parent, false)
        return  ViewHolder(view)
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val current = items.get(position) as ProductModel
        holder as ViewHolder
        // A corner radius of 6 pixels is set on the drawee's hierarchy on every bind, before the
        // image URI is loaded.
        val roundingParams = RoundingParams.fromCornersRadius(6f);
        val hierarchy: GenericDraweeHierarchy = holder.icon.hierarchy
        hierarchy.roundingParams = roundingParams
        holder.icon.setImageURI(current.icon)
        holder.name.text = current.product_name
        // The label reads as an order count of N times, with N taken from num.
        holder.order_count.text = "接单量 " + current.num + " 次"
        holder.price.text = current.price.toString()
        // Only a null unit triggers the lookup by product name, and an empty string is shown as it
        // is. The unit from the lookup result is used directly.
        holder.unit.text = current.unit ?: ServiceFactory.configService.serviceConfigForName(current.product_name).unit
        // The whole row is the click target, and the lambda gets the model captured at this bind.
        holder.itemView.setOnClickListener {
            onClickListener(current)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, current: ProductModel, target: Int, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: SimpleDraweeView = itemView.findViewById(R.id.icon)
        val order_count: TextView = itemView.findViewById(R.id.order_count)
        val name: TextView = itemView.findViewById(R.id.name)
        val price: TextView = itemView.findViewById(R.id.price)
        val unit: TextView = itemView.findViewById(R.id.unit)
    }
}
