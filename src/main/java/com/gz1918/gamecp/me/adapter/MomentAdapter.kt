/*
 * Delegate that renders each MomentModel in a mixed BaseModel list as a feed card from
 * item_moment. The card shows the author's avatar, nick and city, an optional cover image or video
 * marker, the text, the counters and a like icon. Binding loads images through Fresco at sizes
 * derived from fixed dimensions and the screen width. Clicks go to the constructor lambda with a
 * target code: 1 for the like icon and 2 for the whole card. An OnItemClickListener set through
 * setOnItemClickListener takes over the card click when it is present at bind time.
 */
package com.gz1918.gamecp.me.adapter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.normalFitSIze
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.me.model.MomentModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class MomentAdapter(private val onClickListener: (current: MomentModel, target: Int, position: Int) -> Unit) : AdapterDelegate<List<BaseModel>>() {
    private val TAG = "RelationAdapter"

    /**
     * This listener is read at each bind, so setting it after rows are bound only affects rows
     * bound later.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items.get(position) is MomentModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_moment, parent, false)
        return  ViewHolder(view)
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val current = items.get(position) as MomentModel
        holder as ViewHolder
        holder.avatarImage.sex(current.user_info.sex)
        holder.avatarImage.setImageURI(imageFitSize(current.user_info.small_avatar, 100, 100))
        Log.e(TAG, "cover " + current.cover + " position:" + position)
        val url = current.cover
        // A null or empty cover hides the view with GONE, so the card takes no space for it. Both
        // branches set visibility, so a recycled holder never keeps a previous row's cover shown.
        if (url != null && url.length != 0) {
            // A controller is used instead of setImageURI so that autoplay can be turned on and
            // animated covers play as soon as they load. The request asks for the full screen
            // width by 630.
            val controller: AbstractDraweeController<*, *> = Fresco.newDraweeControllerBuilder()
                .setUri(normalFitSIze(url, Resources.getSystem().displayMetrics.widthPixels, 630))
                .setAutoPlayAnimations(true)
                .build()
            holder.cover.controller = controller
            holder.cover.visibility = View.VISIBLE
        } else {
            holder.cover.visibility = View.GONE
        }
        holder.cover_video.visibility =
            if (current.video != null && current.video.video_url.length > 0 ) View.VISIBLE else View.GONE
        holder.content.text = current.content
        holder.like_count.text = current.likes.toString()
        holder.post_date.text = current.dateStr.toString()
        holder.reply_count.text = current.comments.toString()
        holder.nick.text = current.user_info.nick
        // An empty city hides the field instead of leaving a blank gap, and the else branch makes
        // it visible again on recycled holders.
        if (current.user_info.city.length == 0) {
            holder.city.visibility = View.GONE
        } else {
            holder.city.visibility = View.VISIBLE
            holder.city.text = current.user_info.city
        }
        if (current.if_like) {
            holder.like_icon.setImageResource(R.drawable.moment_icon_liked)
        } else {
            holder.like_icon.setImageResource(R.drawable.moment_icon_like)
        }
        // The lambda passes the position captured at bind time. Listeners are replaced on every
        // bind, so each click reports the row currently shown.
        holder.like_icon.setOnClickListener {
            onClickListener(current, 1, position)
        }
        holder.itemView.setOnClickListener {
            onClickListener(current, 2, position)
        }
        // This listener replaces the one set just above on itemView. With an interface listener
        // present, the lambda never receives target 2; the card click reports target 1 and reads
        // the layout position at click time instead.
        if (mOnItemClickListener != null) {
            holder.itemView?.setOnClickListener {
                val position = holder.getLayoutPosition()
                mOnItemClickListener!!.onItemClick(holder.itemView, current, 1, position)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, current: MomentModel, target: Int, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage: AvatarDraweeView = itemView.findViewById(R.id.avatarImage)
        val cover: SimpleDraweeView = itemView.findViewById(R.id.cover)
        val cover_video: View = itemView.findViewById(R.id.cover_video)
        val nick: TextView = itemView.findViewById(R.id.nick)
        val city: TextView = itemView.findViewById(R.id.city)
        val content: TextView = itemView.findViewById(R.id.content)
        val reply_count: TextView = itemView.findViewById(R.id.reply_count)
        val post_date: TextView = itemView.findViewById(R.id.post_date)
        val like_count: TextView = itemView.findViewById(R.id.like_count)
        val like_icon: ImageView = itemView.findViewById(R.id.like_icon)
    }
}
