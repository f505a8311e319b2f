/*
 * Adapter that shows a chat conversation in a RecyclerView, choosing a layout from each message's
 * type and whether the current user sent it, then filling in the avatar, send-status icon and
 * type-specific content. getItemViewType packs type and sender into one int, and
 * onCreateViewHolder unpacks it to pick the layout and holder class. For the user's own messages,
 * each bind subscribes the holder to the message's send-status source with the activity as
 * lifecycle owner, and first removes the subscription left from the holder's previous bind. Taps
 * on the avatar, bubble or status icon go to itemCallback together with one of the click-type
 * constants below.
 */
package com.gz1918.gamecp.session

import android.net.Uri
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.dp
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView

import java.io.File

/**
 * Passed as the third argument of onItemButtonClick so the callback can tell the status icon, the
 * bubble and the avatar apart.
 */
const val kStatusClickType = 2
const val kBubbleClickType = 1
const val kHeaderClickType = 3

class ChatMessageAdapter(
    val context: BaseActivity,
    val itemCallback: RecyclerViewItemCallback<ChatMessage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each assignment replaces the whole list, caches its last element and redraws every row;
     * there is no per-item diff.
     */
    var messages:List<ChatMessage> = listOf()
        set(value) {
            field = value
            lastMessage = field.lastOrNull()
            notifyDataSetChanged()
        }
    /**
     * Set only by the messages setter here; null when the list is empty.
     */
    var lastMessage: ChatMessage? = null

    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return messages.size
    }

    // the view type packs the message type and whether the message is mine
    override fun getItemViewType(position: Int): Int {
        return messages[position].let {
            // For example, a message of type 3 sent by me gives 3 * 2 + 1 = 7.
            it.type * 2 + if (it.isMe) {1} else {0}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Unpacks the view type: 7 gives isMe = true (7 % 2 == 1) and type 3 (7 / 2).
        val isMe = viewType % 2 == 1
        val type = viewType / 2
        return when (type) {
            // Time rows use one layout whatever isMe is, and their holder has no avatar, so the
            // header block in onBindViewHolder skips them.
            MessgageTypeTime -> {
                inflater.inflate(R.layout.chat_message_date_item, parent, false)
                    .run {
                        MiddleViewHolder(this)
                    }
            }
            MessgageTypeVoice -> {
                inflater.inflate(if (isMe) R.layout.chat_message_voice_item_my else R.layout.chat_message_voice_item, parent, false)
                    .run {
                        VoiceViewHolder(this)
                    }
            }
            MessgageTypeImage -> {
                inflater.inflate(if (isMe) R.layout.chat_message_image_item_my else R.layout.chat_message_image_item, parent, false)
                    .run {
                        ImageViewHolder(this)
                    }
            }
            else -> {
                // Any other type, including unknown values, falls back to the text layout.
                inflater.inflate(if (isMe) R.layout.chat_message_text_item_my else R.layout.chat_message_text_item, parent, false)
                    .run {
                        TextViewHolder(this)
                    }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        // Runs for text, image and voice rows, which all extend HeaderViewHolder.
        if (holder is HeaderViewHolder) {
            RoundingParams.asCircle().also {
                holder.header.hierarchy.roundingParams = it
            }
            holder.header.sex(message.from.sex)
            holder.header.setImageURI(message.from.header_img)
            holder.header.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemCallback.onItemButtonClick(holder.itemView, message, kHeaderClickType)
                }
            })
            if (message.isMe) {
                val statusView = holder.statusView
                // A recycled holder may still show the spinner of another message, so the icon is
                // reset and the old observer removed before the new message is observed.
                statusView.animation = null
                statusView.visibility = View.GONE
                holder.clearStatusObserver?.invoke()
                holder.clearStatusObserver = null
                // Uploading or Sending shows a spinning icon, one turn per 700 ms around its
                // centre, repeating forever; either failure shows a still failure icon; any other
                // value, including null, hides it.
                val observer = Observer<Any?> { status ->
                    when (status) {
                        SendStatus.Uploading, SendStatus.Sending -> {
                            holder.statusView.setImageResource(R.drawable.im_sending)
                            holder.statusView.visibility = View.VISIBLE
                            val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                                interpolator = LinearInterpolator()
                                repeatCount = Animation.INFINITE
                                duration = 700
                            }
                            holder.statusView.startAnimation(anim)
                        }
                        SendStatus.FailedSend, SendStatus.FailedUpload -> {
                            holder.statusView.animation = null
                            holder.statusView.setImageResource(R.drawable.im_send_failed)
                            holder.statusView.visibility = View.VISIBLE
                        }
                        else -> {
                            holder.statusView.animation = null
                            holder.statusView.visibility = View.GONE
                        }
                    }
                }
                // With no status source, no observer is added and the icon stays hidden; otherwise
                // the removal lambda is kept so the next bind of this holder can detach it.
                message.sendStatus?.let { source ->
                    source.observe(context, observer)
                    holder.clearStatusObserver = { source.removeObserver(observer) }
                }
                holder.statusView.setOnClickListener {
                    itemCallback.onItemButtonClick(holder.itemView, message, kStatusClickType)
                }
            }
        }
        when (holder) {
            is MiddleViewHolder -> {
                // Time rows only show the message date in short form.
                holder.content.text = formatShortTime(message.date)
            }
            is TextViewHolder -> {
                holder.content.text = message.content
            }
            is ImageViewHolder -> {
                val imageView = holder.imageView
                // suitableSize works in dp; the .dp values below are what the layout params and
                // image request use.
                val size = suitableSize(message.imageInfo.width, message.imageInfo.height)
                val width = size.width.dp
                val height = size.height.dp
                imageView.layoutParams.width = width
                imageView.layoutParams.height = height
                // A network URL is loaded through imageFitSize with the computed size; any other
                // path is read as a local file.
                message.imageInfo.path.run {
                    if (URLUtil.isNetworkUrl(this)) {
                        imageView.setImageURI(imageFitSize(this, width, height))
                    } else {
                        imageView.setImageURI(Uri.fromFile(File(this)))
                    }
                }
                holder.bubbleView.setOnClickListener {
                    itemCallback.onItemButtonClick(holder.itemView, message, kBubbleClickType)
                }
            }
            is VoiceViewHolder -> {
                // Shows the length with a trailing quote mark, e.g. 12".
                holder.seconds.text = "" + message.voiceInfo.seconds + "\""
                // Width grows with length, e.g. 30 s gives 75 + 165 * 30 / 60 = 157 dp.
                val width = suitableWidth(message.voiceInfo.seconds)
                holder.bubbleView.layoutParams.width = width.dp
                holder.bubbleView.setOnClickListener {
                    itemCallback.onItemButtonClick(holder.itemView, message, kBubbleClickType)
                }
                // The unread dot is handled only for other people's messages and shows while
                // vr_status is 0; on own messages the view is left unchanged.
                if (!message.isMe) {
                    holder.unreadView.visibility = if (message.vr_status == 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    fun refreshItem(message: ChatMessage) {
        // The position is found by equality in the current list.
        notifyItemChanged(messages.indexOf(message))
    }

    /**
     * Sizes in dp. If both sides exceed 40, the longer side becomes 150 with aspect kept, e.g.
     * 300x200 gives 150x100. Otherwise the shorter side becomes 40 and the longer one is scaled
     * and capped at 150, e.g. 20x100 gives 40x150. A zero or negative side gives 40x40.
     */
    fun suitableSize(width: Int, height: Int): Size {
        return when {
            width <= 0 || height <= 0 -> Size(40, 40)
            // Integer division truncates, e.g. 300x199 gives 150x99; a square such as 100x100
            // takes the second branch and gives 150x150.
            width > 40 && height > 40 -> if (width > height) Size(150, height * 150 / width)
                else Size(width * 150 / height, 150)
            else -> if (width > height) Size(Math.min(150, width * 40 / height), 40)
                else Size(40, Math.min(150, height * 40 / width))
        }
    }

    fun suitableWidth(seconds: Int): Int {
        // Linear from 75 dp at 0 s to 240 dp at 60 s; 60 s or more is held at 240.
        return when {
            seconds >= 60 -> 240
            else -> 75 + 165 * seconds / 60
        }
    }

    /**
     * Views shared by every row with an avatar; clearStatusObserver holds the undo for the current
     * status subscription and is null when none is active.
     */
    open inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header = itemView.findViewById<AvatarDraweeView>(R.id.header_img)
        val statusView = itemView.findViewById<ImageView>(R.id.send_status)
        var clearStatusObserver: (() -> Unit)? = null
        val bubbleView = itemView.findViewById<View>(R.id.bubble_view)
    }

    inner class TextViewHolder(itemView: View) : HeaderViewHolder(itemView) {
        val content = itemView.findViewById<TextView>(R.id.content)
    }

    inner class ImageViewHolder(itemView: View) : HeaderViewHolder(itemView) {
        var imageView = itemView.findViewById<SimpleDraweeView>(R.id.image_view)
    }

    inner class VoiceViewHolder(itemView: View) : HeaderViewHolder(itemView) {
        var seconds = itemView.findViewById<TextView>(R.id.seconds)
        var unreadView = itemView.findViewById<View>(R.id.unread_view)
    }

    /**
     * Time-separator row with only a text view, so it gets no avatar, status or click handling.
     */
    open inner class MiddleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content = itemView.findViewById<TextView>(R.id.content)

    }
}
