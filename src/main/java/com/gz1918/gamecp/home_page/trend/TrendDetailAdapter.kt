/*
 * Backs a RecyclerView whose rows are all built from the game card layout with a single holder
 * type. The comment list is replaced through setComments, which then redraws every row. The row
 * count comes from getItemCount rather than from the stored list.
 */
package com.gz1918.gamecp.home_page.trend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.home_page.comments.MomentComment

class TrendDetailAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var comments: List<MomentComment> = listOf()

    private val inflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return GameViewHolder(inflater.inflate(R.layout.item_game_card, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GameViewHolder){
        }
    }

    override fun getItemCount(): Int {
        return 20
    }

    /**
     * Replaces the stored list and redraws all rows, since no per-item changes are tracked.
     */
    internal fun setComments(comments: List<MomentComment>) {
        this.comments = comments
        notifyDataSetChanged()
    }

    inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    internal fun setGameCards(gameCards: List<String>) {

    }
}
