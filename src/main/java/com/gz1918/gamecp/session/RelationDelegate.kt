/*
 * Binds rows of a RecyclerView list of BaseModel items that are RelationUser entries, using the
 * adapterdelegates library: isForViewType claims those rows, onCreateViewHolder inflates
 * item_address_book into a ViewHolder, and onBindViewHolder fills it. The type string, fixed at
 * construction, decides which row views appear. Every view's visibility is set on each bind
 * because recycled rows keep state from their previous item. All taps are reported through
 * onClickListener with the user, a click code and the row position.
 */
package com.gz1918.gamecp.session

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.service.user.RelationResponse
import com.gz1918.gamecp.service.user.SEX_FEMALE
import com.gz1918.gamecp.service.user.SEX_MALE
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The type is compared with RelationViewModel.NEW_FANS_TYPE and FRIEND_TYPE. onClickListener
 * receives the bound user, a click code from 1 to 5, and the adapter position given to that bind.
 */
class RelationDelegate(context: Context,
                       private val type: String,
                       private val onClickListener: (RelationUser, Int, Int) -> Unit)
    : AdapterDelegate<List<BaseModel>>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Drawables are loaded once per delegate and each row gets its own copy. The !! throws at
     * construction if a resource cannot be resolved.
     */
    private val femaleBg: Drawable = ContextCompat.getDrawable(context, R.drawable.bg_age)!!
    private val maleBg: Drawable = ContextCompat.getDrawable(context, R.drawable.bg_age_male)!!
    private val femaleIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.moment_icon_female)!!
    private val maleIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.icon_male)!!

    /**
     * newDrawable builds a separate Drawable from the shared constant state, so bounds and state
     * set by one row's view do not affect another. If constantState is null, the original instance
     * is returned and shared.
     */
    private fun Drawable.copy(): Drawable = constantState?.newDrawable() ?: this

    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        // This check makes the unchecked cast in onBindViewHolder valid, because the adapter only
        // routes matching positions here.
        return items[position] is RelationUser
    }

    override fun onBindViewHolder(items: List<BaseModel>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: MutableList<Any>
    ) {
        val current = items[position] as RelationUser
        // This smart cast holds because this delegate's onCreateViewHolder builds every holder it
        // is asked to bind.
        holder as ViewHolder
        holder.avatarImage.sex(current.sex)
        holder.avatarImage.setImageURI(imageFitSize(current.avatars, 100, 100))
        holder.nick.text = current.nick
        holder.age.text = current.age.toString()
        // sex: 0 unknown, 1 male, 2 female
        when (current.sex) {
            0 -> holder.sexContainer.visibility = View.GONE
            SEX_MALE -> {
                holder.sexContainer.visibility = View.VISIBLE
                holder.sexContainer.background = maleBg.copy()
                holder.sexIcon.background = maleIcon.copy()
            }
            SEX_FEMALE -> {
                holder.sexContainer.visibility = View.VISIBLE
                holder.sexContainer.background = femaleBg.copy()
                holder.sexIcon.background = femaleIcon.copy()
            }
        }
        // For the new-fans list, the row shows followed_text and a time and hides the declaration.
        // Every other list shows the friendship declaration and hides the other two.
        if (type != RelationViewModel.NEW_FANS_TYPE) {
            holder.declaration.visibility = View.VISIBLE
            holder.followed_text.visibility = View.GONE
            holder.date.visibility = View.GONE
            holder.declaration.text = current.friendship_declaration
        } else {
            holder.declaration.visibility = View.GONE
            holder.followed_text.visibility = View.VISIBLE
            holder.date.visibility = View.VISIBLE
            // create_time is in seconds since the epoch. Only hour and minute in the
            // device's default time zone are shown, so the day is dropped.
            holder.date.text = SimpleDateFormat("HH:mm").format(Date(current.create_time * 1000L))
        }

        // The friend list shows only the chat button. Other lists show exactly one of three follow
        // buttons, picked by liked_status_rel. For example, RelationResponse.FOLLOW leaves only
        // followed visible.
        if (type != RelationViewModel.FRIEND_TYPE) {
            holder.chat.visibility = View.GONE
            when (current.liked_status_rel) {
                RelationResponse.NORMAL -> {
                    holder.unfollowed.visibility = View.VISIBLE
                    holder.followed.visibility = View.GONE
                    holder.followedEach.visibility = View.GONE
                }
                RelationResponse.FOLLOW -> {
                    holder.unfollowed.visibility = View.GONE
                    holder.followed.visibility = View.VISIBLE
                    holder.followedEach.visibility = View.GONE
                }
                RelationResponse.FRIEND -> {
                    holder.unfollowed.visibility = View.GONE
                    holder.followed.visibility = View.GONE
                    holder.followedEach.visibility = View.VISIBLE
                }
            }
        } else {
            // All three follow buttons are hidden here, so a recycled row that came from a
            // non-friend list does not keep one showing.
            holder.chat.visibility = View.VISIBLE
            holder.unfollowed.visibility = View.GONE
            holder.followed.visibility = View.GONE
            holder.followedEach.visibility = View.GONE
        }
        // click types: 1 item, 2 chat, 3 unfollowed, 4 followed, 5 followed each other
        holder.itemView.setOnClickListener { onClickListener(current, 1, position) }
        // The listeners are replaced on every bind. They capture this bind's current and position,
        // not values read at tap time, so a row moved without rebinding reports its old position.
        holder.chat.setOnClickListener { onClickListener(current, 2, position) }
        holder.unfollowed.setOnClickListener { onClickListener(current, 3, position) }
        holder.followed.setOnClickListener { onClickListener(current, 4, position) }
        holder.followedEach.setOnClickListener { onClickListener(current, 5, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The layout is inflated from the parent's context with attachToRoot false, because
        // RecyclerView attaches the item view itself. It is not attached here.
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_address_book, parent, false))
    }

    /**
     * Each child view is looked up once, when the holder is created, so binds reuse these
     * references instead of searching the view tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage: AvatarDraweeView = itemView.findViewById(R.id.avatarImage)
        val sexContainer: LinearLayout = itemView.findViewById(R.id.sexContainer)
        val nick: TextView = itemView.findViewById(R.id.nick)
        val age: TextView = itemView.findViewById(R.id.age)
        val declaration: TextView = itemView.findViewById(R.id.declaration)
        val sexIcon: ImageView = itemView.findViewById(R.id.sexIcon)
        val chat: TextView = itemView.findViewById(R.id.chat)
        val unfollowed: TextView = itemView.findViewById(R.id.unfollowed)
        val followed: TextView = itemView.findViewById(R.id.followed)
        val followedEach: TextView = itemView.findViewById(R.id.followedEach)
        val followed_text: TextView = itemView.findViewById(R.id.followed_text)
        val date: TextView = itemView.findViewById(R.id.date)
    }
}
