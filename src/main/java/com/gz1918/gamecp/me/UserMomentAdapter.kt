/*
 * Shows a list of UserMoment in a RecyclerView, one item_moment row per moment. setTrends swaps in
 * a new list and redraws every row. onBindViewHolder fills each row's avatar, nick, age, sex badge
 * and date from the moment's user_info. It also routes five tappable areas to one
 * OnItemClickListener, telling them apart by an integer target code. The listener has to be set
 * before rows are bound, because click handlers are only attached when it is non-null at bind
 * time.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.drawee.generic.RoundingParams
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.service.user.SEX_FEMALE

class UserMomentAdapter internal constructor(context: Context)
: RecyclerView.Adapter<UserMomentAdapter.MomentViewHolder>() {

    private val TAG = "RelationAdapter"

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Assigning this directly does not notify the RecyclerView, while setTrends does.
     */
    var moments: List<UserMoment> = emptyList()

    /**
     * The four badge drawables are resolved once here and reused on every bind. The non-null
     * assertion throws while the adapter is being built if a resource cannot be resolved.
     */
    private val femaleBg = ContextCompat.getDrawable(context,R.drawable.bg_age)!!
    private val maleBg = ContextCompat.getDrawable(context,R.drawable.bg_age_male)!!
    private val femaleIcon = ContextCompat.getDrawable(context,R.drawable.moment_icon_female)!!
    private val maleIcon = ContextCompat.getDrawable(context,R.drawable.icon_male)!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MomentViewHolder {
        val itemView = inflater.inflate(R.layout.item_moment, parent, false)
        return MomentViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: MomentViewHolder, position: Int) {
        val current = moments[position]
        // A fresh RoundingParams with a 50f corner radius is applied on every bind, so a recycled
        // holder always gets the rounded avatar.
        val roundingParams = RoundingParams.fromCornersRadius(50f)
        holder.avatarImage.hierarchy.roundingParams = roundingParams
        holder.avatarImage.setImageURI(current.user_info.small_avatar)
        holder.nick.text = current.user_info.nick
        // Age is an Int turned into text by the template. Passing the number itself to setText
        // would be taken as a string resource id.
        holder.age.text = "${current.user_info.age}"
        // Any sex value other than SEX_FEMALE, including unknown ones, gets the male background
        // and icon.
        holder.sexContainer.background = if (current.user_info.sex == SEX_FEMALE) femaleBg else maleBg
        holder.sexIcon.background = if (current.user_info.sex == SEX_FEMALE) femaleIcon else maleIcon
        holder.date.text = formatShortTime(current.create_time)
        // A row bound while the listener is still null gets no click handlers until it is bound
        // again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener{
                // The position is read when the tap happens, not at bind time, so it follows later
                // moves of the row. The moment passed on is still the one captured at bind.
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView,current,1,pos)
            }
            holder.chat.setOnClickListener {
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView,current,2,pos)
            }
            holder.unfollowed.setOnClickListener {
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView,current,3,pos)
            }
            holder.followed.setOnClickListener {
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView,current,4,pos)
            }
            holder.followedEach.setOnClickListener {
                val pos = holder.layoutPosition
                mOnItemClickListener!!.onItemClick(holder.itemView,current,5,pos)
            }
        }
    }

    /**
     * Replaces the whole list and rebinds all rows, with no per-item diffing.
     */
    internal fun setTrends(moments: List<UserMoment>) {
        this.moments = moments
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return moments.size
    }


    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class MomentViewHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {


        val avatarImage: SimpleDraweeView = itemView.findViewById(R.id.avatarImage)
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

    /**
     * The position passed to onItemClick is the holder's layout position at the moment of the tap.
     */
    interface OnItemClickListener {
        // target: 1 item, 2 chat, 3 unfollowed, 4 followed, 5 followedEach
        fun onItemClick(view: View, current : UserMoment, target : Int, position: Int)
    }
}
