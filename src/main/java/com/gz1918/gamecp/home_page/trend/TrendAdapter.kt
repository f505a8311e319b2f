/*
 * Sizes and fills each moment card from its cover, text, product and user sections, then sets the
 * row's full height directly. The card width is half the screen width minus margins. setTrends
 * replaces the list and chooses how much to redraw. currentPosition, set from outside, together
 * with lastCount, lets an unchanged-size update refresh a single row. Taps on the card or the like
 * icon go to the listener registered through setOnItemClickListener, but only for rows bound after
 * it is set.
 */
package com.gz1918.gamecp.home_page.trend

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.dp
import com.gz1918.gamecp.common.sp
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.service.ServiceFactory

import java.util.Random

class TrendAdapter : RecyclerView.Adapter<TrendAdapter.WordViewHolder>() {

    var trends: List<Moment> = listOf()
    /**
     * When above -1 and the list size is unchanged, setTrends redraws only this row.
     */
    var currentPosition = -1
    /**
     * Size from the previous setTrends call; starting at -1 keeps the first call off the
     * single-row path.
     */
    private var lastCount = -1
    private var cardWidth: Int
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        // If 48.dp is 144 px and 2.dp is 6 px on a 1080 px screen, this gives (1080 - 144) / 2 - 6
        // = 462.
        cardWidth = (Resources.getSystem().displayMetrics.widthPixels - 48.dp) /2 - 2.dp
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend, parent, false)
        return WordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return trends.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val data = trends[position]

        // Type 3 items only get a random height
        if (data.type == 3) {
            // A new height from 100 to 299 dp is drawn on every bind; the return below skips all
            // other binding.
            val delta = Random().nextInt(200)+100
            val height = delta.dp
            holder.itemView.layoutParams.height = height
            holder.contentImage.layoutParams.height = height -4.dp
            return
        }
        // Stays 0 when there is no cover, and then the image is neither resized nor reloaded.
        var contentImgHeight = 0
        if (data.cover.isNotEmpty()) {
            contentImgHeight = cardWidth
            var videoRatio = data.ratio
            // Ratios below MAX_RADIO are clamped to it, and the check below raises short heights
            // to cardWidth, so the height runs from cardWidth to 4/3 of it. With cardWidth 462: 50
            // gives 616, 90 gives 513, and 150 gives 308, raised to 462.
            if (videoRatio != null && !videoRatio.isNullOrEmpty() && videoRatio[0] > 0) {
                if (MAX_RADIO > videoRatio[0])
                    contentImgHeight = cardWidth * 100 / MAX_RADIO
                else
                    contentImgHeight = cardWidth * 100 / videoRatio[0]
            }

            if (contentImgHeight < cardWidth) contentImgHeight = cardWidth

            holder.contentImage.layoutParams.height = contentImgHeight

            // Request the cover scaled to the card size
            val uriPrepare = "${data.cover}?imageView2/2/w/$cardWidth/h/$contentImgHeight"
            val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(uriPrepare))
                    .setAutoPlayAnimations(true)
                    .build()
            holder.contentImage.controller = controller
        }
        // Type values other than 0, 1 and 2 change neither view's visibility.
        when(data.type){
            0 ->{
                holder.coverWrapView.visibility = View.GONE


            }
            1 ->{
                holder.coverWrapView.visibility = View.VISIBLE
                holder.videoTypeImg.visibility = View.GONE
            }
            2 ->{
                holder.videoTypeImg.visibility = View.VISIBLE
                holder.coverWrapView.visibility = View.VISIBLE
            }
        }


        // This is 2 raw pixels, not dp, when there is no text.
        var textHeight: Int = 2

        if (data.content.isEmpty()){
            holder.wordItemView.visibility = View.GONE
        } else{
            holder.wordItemView.visibility = View.VISIBLE
            // A fresh Paint at 12sp measures the text against the card width less 20dp of padding.
            val p = Paint()
            p.textSize = 12.sp.toFloat()
            // Text that does not fit on one line takes the taller layout
            if (p.measureText(data.content) > cardWidth -20.dp || data.content.contains("\n") || data.content.contains("\r\n")){
               textHeight = 44.dp
            } else{
                textHeight = 28.dp
            }
            holder.wordItemView.text = data.content
        }
        var gameCardHeight = 0
        if (data.product_info != null) {
            holder.product_wrap.visibility = View.VISIBLE
            var unit = data.product_info.unit
            // A missing unit is taken from the service config looked up by product name.
            if (unit == null){
                val configs = ServiceFactory.configService.serviceConfigForName(data.product_info.product_name)
                unit = configs.unit
            }
            holder.product_price.text = "${data.product_info.price}币/${unit}"
            holder.product_name.text = data.product_info.product_name
            gameCardHeight = 33.dp
        } else {
            holder.product_wrap.visibility = View.GONE
        }
        val gap = 10
        if (data.content.length > 0 || data.product_info != null)  {
            // The 10dp gap and divider appear when there is text or a product.
            gameCardHeight += gap.dp
            holder.lineView.visibility = View.VISIBLE
        } else {
            holder.lineView.visibility = View.GONE
        }
        if (data.if_like) {
            holder.like_icon.setImageResource(R.drawable.moment_icon_liked)
        } else {
            holder.like_icon.setImageResource(R.drawable.moment_icon_like)
        }
        holder.like_count.text = "${data.likes}"
        holder.avatarImage.sex(data.user_info.sex)
        holder.avatarImage.setImageURI(imageFitSize(data.user_info.small_avatar, 40,40))
        holder.userNickTextView.text = data.user_info.nick

        val userInfoHeight = 46.dp
        // Twice the card elevation, e.g. 4 px of elevation gives 8 px.
        val cardPadding = holder.cardView.cardElevation.toInt() shl 1
        // The row height is the sum of the section heights, so a new section needs its height
        // added here.
        holder.itemView.layoutParams.height = contentImgHeight  + textHeight + userInfoHeight  + gameCardHeight + cardPadding
        if (mOnItemClickListener != null) {
            holder.cardView.setOnClickListener {
                // The index is looked up at tap time, so it matches the current list; it is the
                // first equal entry, or -1 if the item is gone.
                mOnItemClickListener!!.onItemClick(holder.itemView, data, 3, trends.indexOf(data))
            }
            holder.like_icon.setOnClickListener {
                mOnItemClickListener!!.onItemClick(holder.itemView, data, 1, trends.indexOf(data))
            }
        }
    }

    internal fun setTrends(trends: List<Moment>) {
        val originCount = this.trends.size
        this.trends = trends

        val currentCount = trends.size
        // Growing from 20 to 30 items inserts 10 rows at 20. Growth to 10 items or fewer, or a
        // shrink, redraws everything.
        if (currentPosition > -1 && lastCount == currentCount) {
            notifyItemChanged(currentPosition)
        } else if (currentCount > 10 && currentCount > originCount) {
            notifyItemRangeInserted(originCount, currentCount - originCount)
        } else {
            notifyDataSetChanged()
        }
        lastCount = currentCount
    }


    /**
     * Each view is found once per holder; a cast fails if item_trend lacks one of these ids.
     */
    inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView = itemView.findViewById(R.id.card) as CardView
        val wordItemView = itemView.findViewById(R.id.text_view) as TextView
        val contentImage = itemView.findViewById(R.id.content_image) as SimpleDraweeView
        val avatarImage = itemView.findViewById(R.id.avatar_image) as AvatarDraweeView
        val userNickTextView = itemView.findViewById(R.id.user_nick) as TextView
        val videoTypeImg = itemView.findViewById(R.id.video_type) as ImageView
        val coverWrapView = itemView.findViewById(R.id.cover_wrap) as RelativeLayout
        val lineView = itemView.findViewById(R.id.line) as View
        val product_wrap = itemView.findViewById(R.id.product_wrap) as RelativeLayout
        val product_name = itemView.findViewById(R.id.product_name) as TextView
        val product_price = itemView.findViewById(R.id.product_price) as TextView
        val like_icon = itemView.findViewById(R.id.like_icon) as ImageView
        val like_count = itemView.findViewById(R.id.like_count) as TextView
    }

    interface OnItemClickListener {
        /**
         * target is 3 for a card tap and 1 for a like-icon tap.
         */
        fun onItemClick(view: View, current: Moment, target: Int, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: TrendAdapter.OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }


    private fun getValueByName(url: String, name: String): String {
        // Without a "?" the index is -1, so the whole string is parsed. For "a?x=1&y=2" and name
        // "y" the result is "2", and "" when nothing matches.
        val paraStr = url.substring(url.indexOf("?") + 1)
        val paras = paraStr.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (para in paras) {
            if (para.contains(name)) {
                return para.replace(name + "=", "")
            }
        }
        return ""
    }

    companion object {
        /**
         * Smallest ratio used for the cover, which caps its height at 100/75 of the card width.
         */
        const val MAX_RADIO = 75
    }
}
