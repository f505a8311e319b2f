/*
 * Shows one comment followed by its replies in a RecyclerView. setComment stores the MomentComment
 * and refreshes the list. getItemCount and getItemViewType then map position 0 to the comment row
 * and every later position to a reply row, and onBindViewHolder fills the matching holder. Tapping
 * a reply's text, nickname or date hands that reply to itemCallback, and tapping an avatar opens
 * that user's home page. setComment must run before the list first asks for its size.
 */
package com.gz1918.gamecp.home_page.comments

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.me.UserHomeActivity
import com.gz1918.gamecp.service.ServiceFactory

class CommentReplyAdapter(val context: Context, val itemCallback: RecyclerViewItemCallback<CommentReply>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Unset until setComment is called; reading it earlier, for example in getItemCount, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var comment: MomentComment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view: View = inflater.inflate(R.layout.reply_comment_item, parent, false)
            CommentViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.comment_reply_item, parent, false)
            ReplyViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            // The click listener keeps the comment bound at this point
            val comment = this.comment
            holder.contentView.text = comment.comment_content
            holder.nicknameView.text = comment.user_info.nick
            holder.dateView.text = formatShortTime(comment.create_time)
            // Rounding is applied on every bind, so a recycled holder also draws its avatar as a
            // circle.
            val params = RoundingParams.asCircle()
            holder.headerView.hierarchy.roundingParams = params
            // An empty avatar URL falls back to a local default picture chosen by the user's sex.
            if (comment.user_info.small_avatar.isEmpty()) {
                holder.headerView.setActualImageResource(ServiceFactory.userService.getDefaultAvatar(comment.user_info.sex))
            } else {
                holder.headerView.setImageURI(comment.user_info.small_avatar)
            }
            holder.headerView.setOnClickListener {
                // uid is converted with toLong, which throws NumberFormatException if the string
                // is not a number.
                UserHomeActivity.startActivity(context, comment.user_info.uid.toLong())
            }
        } else if (holder is ReplyViewHolder) {
            // Position 0 is the comment itself, replies follow
            val reply: CommentReply = comment.comment_reply!![position - 1]
            // With a target nickname, the text is the reply prefix, "@", the nickname, ":" and the
            // content. Without one, the content is shown bare.
            if (reply.reply_to_uid_nick.isNotEmpty()) {
                val html = "回复@" + reply.reply_to_uid_nick + ":" + reply.reply_content +
                        ""
                val spannableString = SpannableString(html)
                // The color runs from the prefix start up to the first colon, exclusive. For
                // example, nick "Ann" with content "hi" colors indices 0 to 6, which covers the
                // prefix and "@Ann". A colon inside the nickname ends the color early.
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#6DC9F3")), html.indexOf("回复"), html.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.contentView.text = spannableString
            } else {
                holder.contentView.text = reply.reply_content
            }
            // Listeners are reassigned on each bind, so a recycled row reports the reply it now
            // shows.
            holder.contentView.setOnClickListener { v -> itemCallback.onItemClick(v, reply) }
            holder.dateView.setOnClickListener { v -> itemCallback.onItemClick(v, reply) }
            holder.nicknameView.setOnClickListener { v -> itemCallback.onItemClick(v, reply) }
            holder.nicknameView.text = reply.reply_user_info.nick
            holder.dateView.text = formatShortTime(reply.reply_create_time)
            val params = RoundingParams.asCircle()
            holder.headerView.hierarchy.roundingParams = params
            if (reply.reply_user_info.small_avatar.isEmpty()) {
                holder.headerView.setActualImageResource(ServiceFactory.userService.getDefaultAvatar(reply.reply_user_info.sex))
            } else {
                holder.headerView.setImageURI(reply.reply_user_info.small_avatar)
            }
            holder.headerView.setOnClickListener {
                UserHomeActivity.startActivity(context, reply.reply_user_info.uid.toLong())
            }
        }
    }

    internal fun setComment(comment: MomentComment) {
        this.comment = comment
        // Every row is redrawn, since a new comment can change both the header and the reply
        // count.
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Adds one row for the comment. Three replies give 4 items, and a null or empty list gives
        // 1.
        return (comment.comment_reply?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * Both holders look up the same view ids, each in its own layout.
     */
    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: TextView = itemView.findViewById(R.id.comment_content)
        val nicknameView: TextView = itemView.findViewById(R.id.nickname)
        val dateView: TextView = itemView.findViewById(R.id.post_date)
        val headerView: SimpleDraweeView = itemView.findViewById(R.id.header)
    }

    inner class ReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: TextView = itemView.findViewById(R.id.comment_content)
        val nicknameView: TextView = itemView.findViewById(R.id.nickname)
        val dateView: TextView = itemView.findViewById(R.id.post_date)
        val headerView: SimpleDraweeView = itemView.findViewById(R.id.header)
    }
}
