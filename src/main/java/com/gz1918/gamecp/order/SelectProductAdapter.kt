/*
 * Shows products as buttons in a RecyclerView with single selection, tracked by list index, where
 * -1 means nothing is selected. A click or selectProduct goes through setSelected, which redraws
 * the old and new rows and tells the listener. selectedProduct reads the current index back as a
 * product.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.me.model.ProductModel

class SelectProductAdapter(val context: Context) : RecyclerView.Adapter<SelectProductAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    var listener: SelectProductInterface? = null
    /**
     * An index that falls outside the new list is cleared to -1; for example, selected 2 with a
     * new list of size 2 is cleared. An index still in range is kept, even if it now points at a
     * different product.
     */
    var products: List<ProductModel> = emptyList()
        set(value) {
            field = value
            if (selected >= value.size) {
                setSelected(-1)
            }
            notifyDataSetChanged()
        }
    private var selected = -1
    /**
     * The listener is called on every call, even when the index has not changed.
     */
    private fun setSelected(value: Int) {
        val old = selected
        selected = value
        if (old >= 0) {
            notifyItemChanged(old)
        }
        if (selected >= 0) {
            notifyItemChanged(selected)
        }
        listener?.selectChanged()
    }

    val selectedProduct: ProductModel?
        get() {
            return if (selected >= 0) {
                products[selected]
            } else {
                null
            }
        }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.select_product_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The click listener captures the position that was bound at the time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        products[position].run {
            holder.button.text = product_name
            holder.button.isActivated = position == selected
            holder.button.setOnClickListener {
                setSelected(position)
            }
        }
    }

    /**
     * The first matching id wins, and return exits the whole function from the inline
     * forEachIndexed. With no match, a single-product list still gets its only product selected.
     */
    fun selectProduct(productId: String) {
        products.forEachIndexed { index, productModel ->
            if (productModel.product_id == productId) {
                setSelected(index)
                return
            }
        }
        // fall back to the only product when the id is not found
        if (products.size == 1) {
            setSelected(0)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: TextView = itemView.findViewById(R.id.product_name)
    }
}
