/*
 * Renders the empty-state row of a BaseModel list. It claims any position holding a HomeEmptyModel
 * and inflates item_home_empty for it. On bind it reveals one of two placeholder layouts, chosen
 * by the model's mine flag.
 */
package com.gz1918.gamecp.me.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.me.model.HeadModel
import com.gz1918.gamecp.me.model.HomeEmptyModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class EmptyAdapter : AdapterDelegate<List<BaseModel>>() {
    private val TAG = "RelationAdapter"

    /**
     * The delegates manager asks each registered delegate in turn, and this one answers true only
     * for a HomeEmptyModel at that position.
     */
    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items[position] is HomeEmptyModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val root = inflater.inflate(R.layout.item_home_empty, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        // The cast relies on isForViewType having matched this position, and the holder is the one
        // built by onCreateViewHolder.
        val emptyModel = items[position] as HomeEmptyModel
        holder as ViewHolder
        // Only the chosen layout's visibility is set here, and the other layout is left as it
        // already is.
        if (emptyModel.mine) {
            holder.my_empty.visibility = View.VISIBLE
        } else {
            holder.other_empty.visibility = View.VISIBLE
        }
    }

    /**
     * Both placeholder containers are looked up once per inflated row.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val my_empty: LinearLayout = itemView.findViewById(R.id.my_empty)
        val other_empty: LinearLayout = itemView.findViewById(R.id.other_empty)

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, current: HeadModel, target: Int, position: Int)
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }
}
