/*
 * Binds MessageInfo entries from a mixed BaseModel list to comment rows, as one delegate of an
 * adapterdelegates4 adapter. isForViewType claims a position only when its item is a MessageInfo,
 * and onBindViewHolder's unchecked cast depends on that routing. The four badge drawables are
 * loaded once from the constructor's context and reused for every bound row. Taps are reported
 * through the constructor callback with the message, a click kind and the bound position.
 */
package com.gz1918.gamecp.session

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.service.user.SEX_MALE
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class NewCommentDelegate(context: Context, private val type: String, private val onClickListener: (MessageInfo, Int, Int) -> Unit):
    AdapterDelegate<List<BaseModel>>(){
    private val TAG = "NewFriendsAdapter"
    /**
     * The !! makes a missing drawable resource fail when the delegate is constructed, not later
     * during a bind.
     */
    private val femaleBg = ContextCompat.getDrawable(context, R.drawable.bg_age)!!
    private val maleBg = ContextCompat.getDrawable(context, R.drawable.bg_age_male)!!
    private val femaleIcon = ContextCompat.getDrawable(context, R.drawable.moment_icon_female)!!
    private val maleIcon = ContextCompat.getDrawable(context, R.drawable.icon_male)!!

    /**
     * Only this check decides that the cast in onBindViewHolder cannot fail for positions routed
     * here.
     */
    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items[position] is MessageInfo
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return  ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_new_comment, parent, false))
    }

    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val message = items[position] as MessageInfo
        (holder as ViewHolder).run {
            avatarImage.sex(message.user_info.sex)
            avatarImage.setImageURI(imageFitSize(message.user_info.small_avatar, 100, 100))
            // Visibility is set in both branches because a recycled holder may still show the
            // previous row's image. GONE also removes the space the image would take.
            if (message.img.isNotEmpty()) {
                commentImg.visibility = View.VISIBLE
                commentImg.hierarchy.roundingParams = RoundingParams.fromCornersRadius(10f)
                commentImg.setImageURI(message.img)
            } else {
                commentImg.visibility = View.GONE
            }
            nick.text = message.user_info.nick
            commitDate.text = formatShortTime(message.create_time)
            // sex 1 is male, anything else is shown as female
            if (message.user_info.sex != SEX_MALE) {
                sexContainer.visibility = View.VISIBLE
                sexContainer.background = femaleBg
                sexIcon.background = femaleIcon
            } else {
                sexContainer.visibility = View.VISIBLE
                sexContainer.background = maleBg
                sexIcon.background = maleIcon
            }
            declaration.text = message.content
            // click type 1: whole item, 2: avatar
            itemView.setOnClickListener {
                onClickListener.invoke(message, 1, position)
            }
            avatarImage.setOnClickListener {
                onClickListener.invoke(message, 2, position)
            }

        }
    }

    /**
     * Each view is looked up once, when the holder is created, so binds do no findViewById calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage: AvatarDraweeView = itemView.findViewById(R.id.avatarImage)
        val commentImg: SimpleDraweeView= itemView.findViewById(R.id.commentImg)
        val sexContainer: LinearLayout = itemView.findViewById(R.id.sexContainer)
        val nick: TextView = itemView.findViewById(R.id.nick)
        val declaration: TextView = itemView.findViewById(R.id.declaration)
        val sexIcon: ImageView = itemView.findViewById(R.id.sexIcon)
        val commitDate: TextView = itemView.findViewById(R.id.commitDate)
    }
}
