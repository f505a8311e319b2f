/*
 * Shows a list of GiftItem entries in a RecyclerView and keeps track of one selected position.
 * Assigning gifts clears the selection and rebinds every row. Tapping a row stores its position,
 * rebinds all rows so only that row shows its select image, and tells the listener.
 * getSelectedGiftItem reads the selection back.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.service.app_config.GiftItem

class GiftRecyclerViewAdapter(val context: Context) : RecyclerView.Adapter<GiftRecyclerViewAdapter.ViewHolder>() {
    var listener: Listener? = null
    private val inflater = LayoutInflater.from(context)
    var gifts: List<GiftItem> = listOf()
        set(value) {
            field = value
            // Resets the selection so an old index cannot point into the new list.
            selected = -1
            notifyDataSetChanged()
        }
    /**
     * Index into gifts of the chosen row; -1 means nothing is selected.
     */
    private var selected = -1

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: SimpleDraweeView = v.findViewById(R.id.icon)
        val name: TextView = v.findViewById(R.id.name)
        val price: TextView = v.findViewById(R.id.price)
        val selectImage: ImageView = v.findViewById(R.id.select_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.gift_recycler_view_item, parent, false))
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val giftItem = gifts[position]
        holder.icon.setImageURI(giftItem.icon)
        holder.price.text = giftItem.price.toString()
        holder.name.text = giftItem.name
        holder.itemView.setOnClickListener {
            setSelected(position)
        }
        holder.selectImage.visibility = if (selected == position) View.VISIBLE else View.GONE
    }

    private fun setSelected(pos: Int) {
        // A repeat tap on the selected row does nothing, so the listener fires only on a change.
        if (selected != pos) {
            selected = pos
            // The full rebind hides the mark on the old row and shows it on the new one.
            notifyDataSetChanged()
            listener?.onGiftSelectedChanged(pos)
        }
    }

    fun getSelectedGiftItem(): GiftItem? {
        if (selected < 0) {
            return null
        }
        return gifts[selected]
    }

    interface Listener {
        fun onGiftSelectedChanged(pos: Int)
    }
}
