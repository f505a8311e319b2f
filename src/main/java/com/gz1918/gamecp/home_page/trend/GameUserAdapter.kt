/*
 * Shows a list of GameUser entries in a RecyclerView, each row holding a nickname and a rounded
 * avatar that Fresco loads from a URI. New data comes in through setTrends. It replaces the list
 * and picks the narrowest change notification it can, using currentPositon and the size seen on
 * the previous call. getItemCount and onBindViewHolder then read that same list by position. A
 * click listener can be stored through setOnItemClickListener.
 */
package com.gz1918.gamecp.home_page.trend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R

class GameUserAdapter(context: Context): RecyclerView.Adapter<GameUserAdapter.WordViewHolder>() {
    private val TAG = GameUserAdapter::class.java.simpleName
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Assigning this directly sends no RecyclerView notification; setTrends assigns it and also
     * notifies.
     */
    var gameUsers = listOf<GameUser>()
    /**
     * A value of -1 means no row is selected; when it is above -1 and the size is unchanged,
     * setTrends refreshes only this row.
     */
    var currentPositon = -1
    /**
     * Starts at -1, so the first setTrends call can never match the new size and always does a
     * full refresh.
     */
    private var lastCount = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val itemView = inflater.inflate(R.layout.item_game_user, parent, false)
        return WordViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val user = gameUsers[position]

        holder.nickText.text = user.nick

        // The corner radius is in pixels and is set again on every bind, so recycled holders
        // always get the rounding.
        val roundingParams = RoundingParams.fromCornersRadius(50f)
        holder.avatarImage.hierarchy.roundingParams = roundingParams
        holder.avatarImage.setImageURI(user.avatar);
    }

    internal fun setTrends(gameUsers: List<GameUser>) {
        this.gameUsers = gameUsers
        val count = gameUsers.size
        // Example: with 25 users, an unchanged size and currentPositon at -1, the second branch
        // refreshes rows 15 to 24. With 8 users and an unchanged size, it falls through to a full
        // refresh.
        if (currentPositon > -1 && lastCount == count) {
            notifyItemChanged(currentPositon)
        } else if (count > 10 && lastCount == count) {
            notifyItemRangeChanged(count - 10, 10)
        } else {
            notifyDataSetChanged()
        }
        // Stored for the size comparison on the next call.
        lastCount = count
    }

    override fun getItemCount(): Int {
        return gameUsers.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, current: GameUser, target: Int, position: Int)
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage: SimpleDraweeView = itemView.findViewById(R.id.avatarImage)
        val nickText: TextView = itemView.findViewById(R.id.nick)
    }
}
