/*
 * Shows live-room messages in a RecyclerView, one row style per message type. Each message's
 * MessageType ordinal serves as the view type, and onCreateViewHolder turns it back into a holder:
 * plain TextViews for notice, room-description and any other type, and inflated layouts for chat,
 * gift and KTV gift rows. Binding picks the branch by holder class. Chat rows get their text at
 * once and their profile fields from a user-info query on the sender id. Taps on avatars, names or
 * text pass the sender or receiver id to AvatarClickListenerSingleton.default.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.ktv_room.KtvGiftMessage
import com.gz1918.gamecp.audio_room.ktv_room.KtvGiftViewHolder
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.common.normalFitSIze
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView

class RoomMsgListAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Base holder for rows that are a single TextView. contentView is lateinit, so every branch
     * that creates this holder must assign it before binding reads it.
     */
    open class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var contentView: TextView
    }

    class ChatViewHolder(itemView: View) : DefaultViewHolder(itemView) {
        var avatarView: AvatarDraweeView? = null
        var nickView: TextView? = null
        var ageViewContainer: ViewGroup? = null
        var ageView: TextView? = null
        var cityView: TextView? = null
        var userFlagView: TextView? = null
    }

    /**
     * One constructor inflates item_room_gift into the parent without attaching it. The other
     * takes a ready view, for subclasses that use a different layout.
     */
    open class GiftViewHolder: RecyclerView.ViewHolder {
        constructor(parent: ViewGroup): super(
            LayoutInflater.from(parent.context).inflate(R.layout.item_room_gift, parent, false))
        constructor(itemView: View) : super(itemView)

        open fun setData(message: GiftMessage) {
            itemView.findViewById<TextView>(R.id.gift_from).text = message.giftSenderNick
            itemView.findViewById<TextView>(R.id.gift_to).text = message.giftReceiverNick
            itemView.findViewById<SimpleDraweeView>(R.id.gift_icon)
                .setImageURI(normalFitSIze(message.giftIcon, 60, 60))
            itemView.findViewById<TextView>(R.id.gift_count).text = "×${message.giftCount}"

            // Holders are recycled, so a zero id clears the listener. Without this, a click
            // listener left from an earlier gift would still open that earlier user.
            if (message.from != 0L) itemView.findViewById<TextView>(R.id.gift_from).setOnClickListener {
                AvatarClickListenerSingleton.default?.onAvatarClick(message.from)
            } else itemView.findViewById<TextView>(R.id.gift_from).setOnClickListener(null)
            if (message.to != 0L) itemView.findViewById<TextView>(R.id.gift_to).setOnClickListener {
                AvatarClickListenerSingleton.default?.onAvatarClick(message.to)
            } else itemView.findViewById<TextView>(R.id.gift_to).setOnClickListener(null)
        }
    }

    /**
     * The list is replaced as a whole from outside and only read here, so the caller must notify
     * the adapter after swapping it.
     */
    var msgList = listOf<RoomMessage>()
    private fun getItem(position: Int) = msgList[position]
    override fun getItemCount() = msgList.size

    /**
     * The message timestamp is the item id, so two messages with the same timestamp share an id.
     */
    override fun getItemId(position: Int) = getItem(position).timestamp
    /**
     * The ordinal is decoded in onCreateViewHolder through MessageType.values(). For example,
     * ordinal 3 maps back to values()[3], so both sides stay consistent as long as they use the
     * same enum.
     */
    override fun getItemViewType(position: Int) = getItem(position).type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (MessageType.values()[type]) {
            MessageType.NOTICE -> TextView(context).run {
                setTextColor(context.resources.getColor(R.color.live_room_msg_notice))
                DefaultViewHolder(this).also { it.contentView = this }
            }
            MessageType.ROOM_DESC -> TextView(context).run {
                setTextColor(Color.WHITE)
                textSize = 13F
                DefaultViewHolder(this).also { it.contentView = this }
            }
            MessageType.CHAT -> ChatViewHolder(inflater.inflate(R.layout.item_room_chat, parent, false)).apply {
                contentView = itemView.findViewById(R.id.content)
                avatarView = itemView.findViewById(R.id.avatar)
                nickView = itemView.findViewById(R.id.nick)
                ageViewContainer = itemView.findViewById(R.id.age_container)
                ageView = itemView.findViewById(R.id.age)
                cityView = itemView.findViewById(R.id.city)
                userFlagView = itemView.findViewById(R.id.user_flag)
            }
            MessageType.GIFT -> GiftViewHolder(parent)
            MessageType.KTV_GIFT -> KtvGiftViewHolder(parent)
            else -> TextView(context).run {
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.bg_room_msg_normal)
                setPadding(getDp(8), getDp(5), getDp(8), getDp(5))
                textSize = 13F
                gravity = Gravity.CENTER_VERTICAL
                DefaultViewHolder(this).also { it.contentView = this }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, postion: Int) {
        val item = getItem(postion)
        // ChatViewHolder extends DefaultViewHolder, so it must be tested before the
        // DefaultViewHolder branch. Otherwise chat rows would only get their text.
        if (viewHolder is ChatViewHolder) {
            viewHolder.contentView.text = item.content
            viewHolder.nickView?.text = item.nick
            // userFlagView and ageViewContainer are asserted non-null. item_room_chat must contain
            // user_flag and age_container, or binding throws.
            LiveRoomUtil.adjustUserFlagView(item.role, viewHolder.userFlagView!!)
            // Avatar, sex, age and city come from the user info passed to this callback for the
            // sender id, not from the message itself.
            operationAfterQueryUserInfo(item.from) {
                viewHolder.avatarView?.sex(it.u_base_info.sex)
                viewHolder.avatarView?.setImageURI(it.u_base_info.head_img)
                val age = it.u_base_info.age
                val female = it.u_base_info.female()
                LiveRoomUtil.adjustAgeView(age, female, viewHolder.ageViewContainer!!)
                // An empty or null city shows a fixed placeholder text instead.
                viewHolder.cityView?.text = if (TextUtils.isEmpty(it.u_base_info.city)) "未知" else it.u_base_info.city
            }
            viewHolder.avatarView?.setOnClickListener {
                AvatarClickListenerSingleton.default?.onAvatarClick(item.from)
            }
        } else if (viewHolder is GiftViewHolder) {
            // These casts require GIFT and KTV_GIFT messages to be GiftMessage and KtvGiftMessage
            // instances; any other class throws ClassCastException.
            viewHolder.setData(item as GiftMessage)
        } else if (viewHolder is KtvGiftViewHolder) {
            viewHolder.setData(item as KtvGiftMessage)
        } else if (viewHolder is DefaultViewHolder) {
            viewHolder.contentView.text = item.content
            // A zero sender id clears the listener, so a recycled row does not keep the previous
            // message's click target.
            if (item.from != 0L) viewHolder.contentView.setOnClickListener {
                AvatarClickListenerSingleton.default?.onAvatarClick(item.from)
            } else viewHolder.contentView.setOnClickListener(null)
        }
    }

}
