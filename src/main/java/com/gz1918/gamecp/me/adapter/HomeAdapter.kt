/*
 * Joins the row delegates into one RecyclerView adapter over a shared BaseModel list. The list is
 * handed to the base adapter as items, and for each position the delegates manager picks the
 * delegate whose isForViewType matches. Click lambdas are passed through to the head, product and
 * moment delegates.
 */
package com.gz1918.gamecp.me.adapter

import android.content.Context

import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyDelegate
import com.gz1918.gamecp.me.model.HeadModel
import com.gz1918.gamecp.me.model.MomentModel
import com.gz1918.gamecp.me.model.ProductModel
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter

class HomeAdapter(
        private val mDatas: List<BaseModel>,
        context: Context,
        headModelClickListener: (HeadModel) -> Unit,
        productModelClickListener: (ProductModel) -> Unit,
        momentModelClickListener: (MomentModel, Int, Int) -> Unit
) : AbsDelegationAdapter<List<BaseModel>>() {
    /**
     * The count comes from mDatas, the same list assigned to items, so both always describe the
     * same data.
     */
    override fun getItemCount(): Int {
        return mDatas.size
    }

    init {
        items = mDatas
        // The manager checks delegates in the order they were added, so if two delegates claim the
        // same item, the one added first renders it.
        delegatesManager.addDelegate(EmptyDelegate())
        delegatesManager.addDelegate(HeadAdapter(context, headModelClickListener))
        delegatesManager.addDelegate(ProductAdapter(context, productModelClickListener))
        delegatesManager.addDelegate(MomentAdapter(momentModelClickListener))
        delegatesManager.addDelegate(LabelAdapter())
        delegatesManager.addDelegate(EmptyAdapter())
    }
}
