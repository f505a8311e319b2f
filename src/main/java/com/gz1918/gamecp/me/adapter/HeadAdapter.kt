/*
 * Binds the profile header row for a HeadModel. The row is sized to a square of the screen width
 * and shows nickname, avatar, age, sex badge, star, city and an ID line. The four sex-badge
 * drawables are loaded once from the constructor context and reused on every bind. The current
 * user's uid is read at construction and decides between the edit icon and the follow buttons,
 * whose clicks go to the onClickListener lambda. The realname badge is hidden at bind and then set
 * by an asynchronous user-info query.
 */
package com.gz1918.gamecp.me.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.removeSuffix
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.me.model.HeadModel
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.SEX_FEMALE
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class HeadAdapter(context: Context, private val onClickListener: (HeadModel) -> Unit) : AdapterDelegate<List<BaseModel>>() {
    private val TAG = "RelationAdapter"

    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
        return items[position] is HeadModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val root = inflater.inflate(R.layout.item_home_head, parent, false)
        return ViewHolder(root)
    }

    /**
     * ContextCompat.getDrawable returns a nullable value, so the !! throws during construction if
     * any of these resources cannot be resolved.
     */
    private val femaleBg = ContextCompat.getDrawable(context, R.drawable.bg_age)!!
    private val maleBg = ContextCompat.getDrawable(context, R.drawable.bg_age_male)!!
    private val femaleIcon = ContextCompat.getDrawable(context, R.drawable.icon_female)!!
    private val maleIcon = ContextCompat.getDrawable(context, R.drawable.icon_male)!!

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val model = items[position] as HeadModel
        holder as ViewHolder
        // System display metrics give the whole device width, not the parent's width; on a 1080 px
        // screen the row becomes 1080 px tall and the avatar is requested at 1080x1080.
        val displayMetrics = Resources.getSystem().displayMetrics
        val liveWidth = displayMetrics.widthPixels
        holder.nick.text = model.nick
        // Only the height is changed here, while the width comes from the layout.
        holder.itemView.layoutParams.height = liveWidth
        holder.head_img.setImageURI(imageFitSize(removeSuffix(model.small_avatar), liveWidth, liveWidth, 100))
        // An age of 0 is treated as unknown, and the age view is removed from layout.
        if (model.age != 0) {
            holder.age.visibility = View.VISIBLE
            holder.age.text = "${model.age}"
        } else {
            holder.age.visibility = View.GONE
        }
        // Any sex value other than SEX_FEMALE gets the male background and icon, and both branches
        // make the container visible.
        if (model.sex != SEX_FEMALE) {
            holder.sexContainer.visibility = View.VISIBLE
            holder.sexContainer.background = maleBg
            holder.sexIcon.background = maleIcon
        } else {
            holder.sexContainer.visibility = View.VISIBLE
            holder.sexContainer.background = femaleBg
            holder.sexIcon.background = femaleIcon
        }
        // An empty star or city uses GONE, so the view takes no space.
        if (model.star.isEmpty()) {
            holder.star.visibility = View.GONE
        } else {
            holder.star.visibility = View.VISIBLE
            holder.star.text = model.star
        }
        if (model.city.isEmpty()) {
            holder.city.visibility = View.GONE
        } else {
            holder.city.visibility = View.VISIBLE
            holder.city.text = model.city
        }
        // For example, short_uid 123 with declaration "hi" gives "ID：123  |  hi", and an empty
        // declaration gives just "ID：123".
        if (model.declaration.isEmpty()) {
            holder.declaration.text = "ID：${model.short_uid}"
        } else {
            holder.declaration.text = "ID：${model.short_uid}  |  ${model.declaration}"
        }
        // The model uid is widened with toLong so it compares with ownUid; on one's own profile
        // only the edit icon is changed and the follow buttons are not touched.
        if (ownUid == model.uid.toLong()) {
            holder.editIcon.visibility = View.VISIBLE
        } else {
            // Only the button whose index matches the follow status is shown
            holder.followBtns.forEachIndexed { id, view ->
                if (model.liked_status_rel == id) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
                // Every follow button gets the same listener with the whole model, so the caller
                // tells which action applies from liked_status_rel.
                view.setOnClickListener {
                    onClickListener(model)
                }
            }
        }
        // The badge is hidden before the query so the row does not show an earlier verified state;
        // the callback shows it only when realname_verified equals 1.
        holder.verify.visibility = View.GONE
        operationAfterQueryUserInfo(model.uid.toLong()) {
            holder.verify.visibility = if (it.u_base_info.realname_verified == 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * This is read once when the adapter is constructed, and every later bind compares against
     * that value.
     */
    val ownUid = ServiceFactory.accountService.getMyUserInfo().u_base_info.uid

    /**
     * Each view is looked up once per inflated row and reused across binds.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nick: TextView = itemView.findViewById(R.id.nick)
        val head_img: SimpleDraweeView = itemView.findViewById(R.id.head_img)
        val unfollowed: TextView = itemView.findViewById(R.id.unfollowed)
        val followed: TextView = itemView.findViewById(R.id.followed)
        val followedEach: TextView = itemView.findViewById(R.id.followedEach)
        val sexIcon: ImageView = itemView.findViewById(R.id.sexIcon)
        val editIcon: ImageView = itemView.findViewById(R.id.edit)
        val sexContainer: LinearLayout = itemView.findViewById(R.id.sexContainer)
        val age: TextView = itemView.findViewById(R.id.age)
        val star: TextView = itemView.findViewById(R.id.star)
        val city: TextView = itemView.findViewById(R.id.city)
        /**
         * The list order sets the index mapping: 0 is unfollowed, 1 is followed and 2 is
         * followedEach, and a liked_status_rel outside 0..2 hides all three. It must stay below
         * those three fields, since property initializers run top to bottom.
         */
        val followBtns = arrayListOf(unfollowed, followed, followedEach)
        val declaration: TextView = itemView.findViewById(R.id.declaration)
        val verify: TextView = itemView.findViewById(R.id.verify)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, current: HeadModel, target: Int, position: Int)
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }
}
