/*
 * Adapts a list of T to a RecyclerView and shows one placeholder row, bound to emptyItem, whenever
 * the list is empty. Assigning data replaces the backing list. A change to or from an empty list
 * does a full refresh, while a change between two non-empty lists runs DiffUtil through the
 * subclass's areItemsTheSame and areContentsTheSame and dispatches only the differences.
 * getItemCount, getItemViewType and onCreateViewHolder all branch on the same emptiness test, so
 * the placeholder sits at position 0 only while source is empty.
 */
package com.gz1918.gamecp.customview.rv

import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.common.ui.EmptyItem
import com.gz1918.gamecp.common.ui.EmptyType

abstract class BaseListAdapter<T, V : BaseVH> : RecyclerView.Adapter<BaseVH>() {

    companion object {
        /**
         * View type reserved for the placeholder row, kept apart from the type that content rows
         * get from the default getItemViewType.
         */
        private const val TYPE_EMPTY = 101
        /**
         * Held in the companion, so this one lock serializes data updates across every adapter
         * instance.
         */
        private val LOCK = Any()
    }

    /**
     * Turns DiffUtil's insert, remove, move and change events into this adapter's notify calls.
     */
    private val adapterListUpdateCallback = AdapterListUpdateCallback(this)
    var emptyItem = EmptyItem(null, type = EmptyType.LOADING)
        set(value) {
            field = value
            // Rebinds only when the placeholder row is showing; the change with a payload still
            // reaches onBindViewHolder, which reads the new emptyItem.
            if (source.isEmpty()) {
                notifyItemChanged(0, value)
            }
        }

    private val source = mutableListOf<T>()

    var data: List<T>
        get() = source
        set(newList) {
            synchronized(LOCK) {
                // List equality compares elements, so assigning a list equal to the current one
                // does nothing.
                if (newList != source) {
                    // Any change to or from an empty list refreshes fully, because the placeholder
                    // at position 0 is not an item DiffUtil knows about; for example, going from 0
                    // to 3 items turns 1 row into 3.
                    if (newList.isEmpty()) {
                        source.clear()
                        notifyDataSetChanged()
                    } else if (source.isEmpty()) {
                        source.clear()
                        source.addAll(newList)
                        notifyDataSetChanged()
                    } else {
                        // oldList is the same object as source, so the diff has to finish before
                        // source is cleared below.
                        val oldList = source
                        val result = DiffUtil.calculateDiff(object :
                            DiffUtil.Callback() {
                            override fun getOldListSize(): Int {
                                return oldList.size
                            }

                            override fun getNewListSize(): Int {
                                return newList.size
                            }

                            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                                return areItemsTheSame(
                                    oldList[oldItemPosition],
                                    newList[newItemPosition]
                                )
                            }

                            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                                return areContentsTheSame(
                                    oldList[oldItemPosition],
                                    newList[newItemPosition]
                                )
                            }

                            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                                return getChangePayload(
                                    oldList[oldItemPosition],
                                    newList[newItemPosition]
                                )
                            }
                        })
                        source.clear()
                        source.addAll(newList)
                        // Dispatched after source holds the new items, so rows rebound by position
                        // read the new list.
                        result.dispatchUpdatesTo(adapterListUpdateCallback)
                    }
                }
            }
        }

    override fun getItemViewType(position: Int): Int {
        return if (source.isEmpty()) {
            TYPE_EMPTY
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return if (viewType == TYPE_EMPTY) {
            EmptyVH(parent)
        } else {
            onCreateVH(parent, viewType)
        }
    }

    // An empty list still shows one placeholder row
    override fun getItemCount(): Int {
        return if (source.isEmpty()) 1 else source.size
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        if (holder is EmptyVH) {
            holder.setData(emptyItem)
        } else {
            // Unchecked cast: every holder other than EmptyVH is expected to come from onCreateVH.
            onBindVH(holder as V, position)
        }
    }

    abstract fun onCreateVH(parent: ViewGroup, viewType: Int): V
    abstract fun onBindVH(holder: V, position: Int)
    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean
    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean
    /**
     * Returns no payload, so a row whose contents changed is bound again in full.
     */
    fun getChangePayload(oldItem: T, newItem: T): Any? = null
}
