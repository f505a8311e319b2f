/*
 * RecyclerView adapter that shows a list of emoji strings, one per cell, and reports taps to the
 * callback. The entry "x" is treated as a backspace cell: its text view is hidden and the
 * backspace icon is shown instead. Both views pass the cell's string to the same onItemClick, so
 * the callback tells backspace apart by the value "x". setEmojis swaps the whole list and redraws
 * every cell.
 */
package com.gz1918.gamecp.common.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback

/**
 * Description: 键盘弹出组件中表情功能中表情展示的RecyclerAdapter
 */
class InputBarEmojiAdapter(context: Context, val callback: RecyclerViewItemCallback<String>) :
    RecyclerView.Adapter<InputBarEmojiAdapter.EmojiViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Empty until setEmojis is called, so the adapter shows no cells at first.
     */
    private var emojis: List<String> = emptyList()

    /**
     * 表情展示的ViewHolder
     */
    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val emojiView: TextView = itemView.findViewById(R.id.emojiText)
        val backSpace: ImageView = itemView.findViewById(R.id.backspace)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        val itemView = inflater.inflate(R.layout.emoji_layout, parent, false)
        return EmojiViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        val emoji = emojis[position]
        holder.emojiView.text = emoji
        holder.emojiView.setOnClickListener {
            // Reads the list at the position bound when the listener was set; setEmojis triggers a
            // rebind that replaces the listener.
            callback.onItemClick(holder.itemView, emojis[position])
        }
        // Each bind sets both visibilities, so a recycled holder does not keep the previous cell's
        // state.
        holder.emojiView.visibility = if (emoji == "x") {
            View.GONE
        } else {
            View.VISIBLE
        }
        holder.backSpace.setOnClickListener {
            callback.onItemClick(holder.itemView, emojis[position])
        }
        holder.backSpace.visibility = if (emoji == "x") {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Keeps the given list reference and refreshes every item, with no item-level diff.
     */
    internal fun setEmojis(emojis: List<String>) {
        this.emojis = emojis
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return emojis.size
    }

}
