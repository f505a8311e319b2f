/*
 * Shows a moment's detail screen as one RecyclerView list. Row 0 holds the moment's media, either
 * an image slider or a looping video player. Row 1 holds the author, text, topics, counts and an
 * optional service card, and each row from 2 on holds one loaded comment. setMomment stores the
 * moment and picks the media type. setComments swaps the comment list and sends notifications that
 * keep comment i at row i + 2. Comment taps go to itemCallback, slider taps go to listener, and
 * follow taps call the user service, whose callbacks switch the follow buttons.
 */
package com.gz1918.gamecp.home_page.comments

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.JzvdStd

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.Transformers.BaseTransformer
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CommentsUtil
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.imageFitSize
import com.gz1918.gamecp.common.normalFitSIze
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.customview.fresco.FrescoAdapter
import com.gz1918.gamecp.home_page.trend.Moment
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.home_page.trend_detail.SmallerSliderView
import com.gz1918.gamecp.home_page.trend_detail.TopicView
import com.gz1918.gamecp.home_page.trend_detail.TrendPlayer
import com.gz1918.gamecp.me.ServiceDetailActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.SEX_FEMALE

/**
 * Lowest divisor allowed for an aspect value. Heights are width * 100 / ratio, so this caps the
 * height at about 4/3 of the width: 1080 * 100 / 75 = 1440.
 */
private const val MAX_RADIO = 75

/**
 * Positions 0 and 1 are fixed header rows. Comments follow them, so the list always has at least
 * two rows, even with no moment or comments set.
 */
class MomentCommentsAdapter(val context: Context, val itemCallback: RecyclerViewItemCallback<MomentComment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from the constructor context and reused for every row type.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the list from the last setComments call. Comment rows, the info row's counts and the
     * click lookups all read it.
     */
    private var comments: List<MomentComment> = listOf()
    /**
     * Passed as the source argument to every follow and unfollow call.
     */
    private val source = 100

    /**
     * Maps the four view types to their layouts. Any type other than image, video or info gets the
     * comment layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_IMG){
            val view = inflater.inflate(R.layout.fragment_trend_img_detail, parent, false)
            ImgViewHolder(view)
        } else if(viewType == TYPE_VIDEO){
            val view = inflater.inflate(R.layout.fragment_trend_video_detail, parent, false)
            VideoViewHolder(view)
        } else if (viewType == TYPE_INFO) {
            val view = inflater.inflate(R.layout.fragment_trend_user_detail, parent, false)
            InfoViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.moment_comment_item, parent, false)
            CommentViewHolder(view)
        }
    }

    /**
     * Row 0's type follows trendType, so setMomment must set trendType before row 0 is laid out.
     * Only IMAGE_TYPE ("1") gives the image slider; any other value gives the video player.
     */
    override fun getItemViewType(position: Int): Int {
        // Only positions 0 and 1 are special, so every position from 2 on is a comment row.
        return when(position){
            0 -> if (trendType == TrendDetailActivity.IMAGE_TYPE) TYPE_IMG else TYPE_VIDEO
            1 -> TYPE_INFO
            else -> TYPE_COMMENT

        }
    }

    /**
     * The row type is recomputed from the position rather than read from the holder. For row 0,
     * this means it follows the trendType current at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == TYPE_IMG){
            holder as ImgViewHolder
            // Rows 0 and 1 bind nothing while moment is null, so they keep whatever the layout or
            // an earlier bind left there.
            moment?.let { data ->
                val realWidth: Int = Resources.getSystem().displayMetrics.widthPixels
                // Only the first ratio entry is used. If the list is null or empty, or that entry
                // is 0 or negative, the slider is square. Otherwise, for example, ratio 150 on a
                // 1080 px screen gives 1080 * 100 / 150 = 720, while ratio 50 is clamped to 75 and
                // gives 1440.
                var realHeight = if (data.ratio != null && data.ratio.isNotEmpty() && data.ratio[0] > 0) {
                    var divide: Int
                    if (MAX_RADIO > data.ratio[0]) {
                        divide = MAX_RADIO
                    } else {
                        divide = data.ratio[0]
                    }
                    realWidth * 100 / divide
                } else {
                    realWidth
                }
                holder.slideLayout.layoutParams.height = realHeight + 13
                // Old sliders are cleared first so a rebind does not append a second copy of the
                // images.
                holder.slideLayout.removeAllSliders()
                for (i in data.img.indices) {
                    // One slider page per image URL, loaded at a size fitted to the computed width
                    // and height.
                    val sliderView = SmallerSliderView(context)
                    // set the image and the OnClick listener
                    sliderView
                            .description(data.img[i])
                            .image(normalFitSIze(data.img[i], realWidth, realHeight))
                    sliderView.setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                        override fun onSliderClick(slider: BaseSliderView?) {
                            // i is captured per loop pass, so the listener gets the full image
                            // list plus the index of the tapped page.
                            listener?.onSliderClick(slider!!, data.img, i)
                        }
                    })
                    sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    holder.slideLayout.addSlider(sliderView)
                }
                holder.slideLayout.setCustomIndicator(holder.indicator)
                // With a single image, paging is neutralised by a no-op transformer and the
                // indicator is hidden.
                if (data.img.size == 1) {
                    holder.slideLayout.setPagerTransformer(false, object : BaseTransformer() {
                        override fun onTransform(view: View?, position: Float) {}
                    })
                    holder.slideLayout.indicatorVisibility = PagerIndicator.IndicatorVisibility.Invisible
                }
                // Any exception thrown while resetting to the first page is discarded, so the bind
                // still goes on to stop auto cycling.
                runCatching {
                    holder.slideLayout.setCurrentPosition(0, false)
                }
                holder.slideLayout.stopAutoCycle()
            }
        }else if (type == TYPE_VIDEO){
            holder as VideoViewHolder
            moment?.let {data ->
                var videoUrl = data.video.videoUrl
                // The URL is routed through the activity's proxy only when this adapter was
                // created with a TrendDetailActivity. Any other context plays the raw URL.
                if (context is TrendDetailActivity){
                    videoUrl = context.proxy.getProxyUrl(data.video.videoUrl)
                }
                // Every bind of row 0 sets up and starts playback again, which is why setComments
                // leaves row 0 out of its change range.
                holder.videoPlayer.setUp(JZDataSource(videoUrl).apply { looping = true }, 0)
                // These two settings are static on JzvdStd, so they apply to every player in the
                // process, not just this row.
                JzvdStd.TOOL_BAR_EXIST = true
                JzvdStd.setVideoImageDisplayType(2)
                holder.videoPlayer.startVideo()

                holder.videoPlayer.posterImageView.apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    FrescoAdapter.load(context, data.video.coverUrl) { bitmap -> setImageBitmap(bitmap) }
                }

                // With no video ratio, the height defaults to 4/3 of the width, the same as the
                // clamped maximum. A ratio of 200 on 1080 px gives 540.
                val realWidth:Int = Resources.getSystem().displayMetrics.widthPixels
                var realHeight = realWidth * 4 / 3
                if (data.video.ratio != null){
                    val divide: Int =
                        if (MAX_RADIO > data.video.ratio) {
                            MAX_RADIO
                        } else {
                            data.video.ratio
                        }
                    realHeight = realWidth * 100 / divide
                }
                holder.videoPlayer.layoutParams.height = realHeight
            }
        }else if(type == TYPE_INFO){
            holder as InfoViewHolder
            moment?.let { data ->
                if (data.user_info.nick.isEmpty()) {
                    holder.nickView.text = "游客"
                } else {
                    // Nicknames longer than 12 characters are cut to the first 12; slice 0..11 is
                    // inclusive at both ends.
                    if (data.user_info.nick.length > 12) {
                        holder.nickView.text = data.user_info.nick.slice(0..11)
                    } else {
                        holder.nickView.text = data.user_info.nick
                    }
                }

                holder.followBtn.setOnClickListener {
                    if (following == true) return@setOnClickListener
                    following = true
                    // The uid is held as a string and must parse as a Long here. On success the
                    // service callback shows the followed button.
                    follow(data.user_info.uid.toLong(), holder)
                    following = false
                }

                holder.contentView?.text = data.content
                // An age of 0 hides the age label.
                if (data.user_info.age != 0){
                    holder.ageView.visibility = View.VISIBLE
                    holder.ageView.text = data.user_info.age.toString()
                }else {
                    holder.ageView.visibility = View.GONE
                }

                holder.ageView?.text = if(data.user_info.age == 0) "17" else data.user_info.age.toString()

                holder.smallAvatar.uid(data.user_info.uid.toLong())
                holder.smallAvatar.sex(data.user_info.sex)
                // The avatar is requested at 40 x 40 and drawn as a circle.
                holder.smallAvatar.setImageURI(imageFitSize(data.user_info.small_avatar, 40, 40))
                var roundingParams = RoundingParams.asCircle()
                holder.smallAvatar.hierarchy?.roundingParams = roundingParams

                if (data.topic != null) {
                    // The topic views are cleared before refilling so repeated binds do not stack
                    // duplicate chips. An empty topic list yields an empty range and adds nothing.
                    holder.topicView.removeAllViews()
                    for (item in 0..data.topic.size-1) {
                        // create a view and insert into the topic flow layout
                        val view = inflater.inflate(R.layout.layout, holder.topicView, false)
                        val imageView:ImageView = view.findViewById(R.id.topic_normal)
                        imageView.visibility = View.VISIBLE
                        val textView:TextView = view.findViewById(R.id.topic_item)
                        textView.text = data.topic[item]
                        holder.topicView.addView(view)
                    }
                }

                // Only SEX_FEMALE gets the female styling. Any other value, including unknown
                // ones, gets the male background and icon.
                if (data.user_info.sex == SEX_FEMALE){
                    val drawable = ContextCompat.getDrawable(this.context, R.drawable.bg_age)
                    holder.sexContainer.background = drawable
                    holder.iconFemale.visibility = View.VISIBLE
                    holder.iconMale.visibility = View.GONE
                }else {
                    val drawable = ContextCompat.getDrawable(this.context, R.drawable.bg_age_male)
                    holder.sexContainer.background = drawable
                    holder.iconFemale.visibility = View.GONE
                    holder.iconMale.visibility = View.VISIBLE
                }
                // The follow state is only requested when a user is signed in and the author is
                // someone else. The uids are compared as strings.
                ServiceFactory.accountService.getMyUid()?.let { uid ->
                    if (data.user_info.uid != uid.toString()) {
                        setFollowStatus(data.user_info.uid.toLong(), holder)
                    }
                }
                // Takes the larger of the server's count and the sum of getSumCount over the
                // loaded comments. This lets locally loaded comments raise the shown number before
                // the server value catches up. For example, server 3 and loaded sums of 2 + 4 show
                // the formatted 6.
                holder.replyCount.text = CommentsUtil.formatComments(Math.max(data.comments, comments.sumBy { it.getSumCount() }))
                holder.likeCount.text = data.likes.toString()
                holder.postDate.text = formatShortTime(data.create_time)
                if (data.if_like) {
                    holder.likeIcon.setImageResource(R.drawable.moment_icon_liked)
                } else {
                    holder.likeIcon.setImageResource(R.drawable.moment_icon_like)
                }
                if (data.user_info.city.length > 0) {
                    holder.addressC.visibility = View.VISIBLE
                    holder.addressView.text = data.user_info.province + " " + data.user_info.city
                }
                // The service card is filled only when product_info is present.
                data.product_info?.let {product->
                    // 接单量
                    holder.serviceCount.text = "接单量" + product.num + "次"
                    // 服务icon
                    holder.serviceIcon.setImageURI(product.icon)
                    // 服务价格
                    holder.servicePrice.text = product.price.toString() + ".00"
                    // 服务单位
                    val unit = product.unit ?: ServiceFactory.configService.serviceConfigForName(product.product_name).unit
                    // 服务单位
                    holder.priceUnit.text = "币/$unit"
                    // 服务名称
                    holder.serviceTitle.text = product.product_name
                    // The card opens the service detail for the author's uid and this product. A
                    // null product id is passed as an empty string.
                    holder.serviceView.visibility = View.VISIBLE
                    holder.serviceView.setOnClickListener {
                        ServiceDetailActivity.start(context, data.user_info.uid.toLong(), product.product_id.orEmpty())
                    }
                }
                // The count label uses the number of loaded top-level comments, not the
                // reply-inclusive total shown above. The empty-state block shows only when no
                // comments are loaded.
                if (comments.isNotEmpty()) {
                    holder.commentsCount.text = "${comments.size}条"
                    holder.firstBloodC.visibility = View.GONE
                }else {
                    holder.firstBloodC.visibility = View.VISIBLE
                }
            }
        }else if (type == TYPE_COMMENT){
            holder as CommentViewHolder
            // The two header rows come first, so row 2 shows comments[0].
            val comment = comments[position - 2]
            holder.contentView.text = comment.comment_content
            holder.nicknameView.text = if (comment.user_info.nick != "") comment.user_info.nick else "游客"
            holder.dateView.text = formatShortTime(comment.create_time)
            if (comment.likes > 0) {
                holder.likeCountView.visibility = View.VISIBLE
                holder.likeCountView.text = comment.likes.toString()
            }else {
                holder.likeCountView.visibility = View.GONE
            }

            if (comment.if_like) holder.likeView.setImageResource(R.drawable.comment_liked) else holder.likeView.setImageResource(R.drawable.comment_like)

            val roundingParams = RoundingParams.asCircle()

            holder.headerView.uid(comment.user_info.uid.toLong())
            holder.headerView.sex(comment.user_info.sex)
            holder.headerView.setImageURI(imageFitSize(comment.user_info.small_avatar, 100, 100))

            // Only the first reply is previewed, as "nick:content", together with the total number
            // of replies in the list.
            if (comment.comment_reply != null && comment.comment_reply!!.isNotEmpty()){
                holder.replyContainerView.visibility = View.VISIBLE
                holder.replyView.text = comment.comment_reply!!.first().reply_user_info.nick + ":" + comment.comment_reply!!.first().reply_content
                holder.replyNumView.text = "查看" + comment.comment_reply!!.size + "条回复"
            }else {
                holder.replyContainerView.visibility = View.GONE
            }

            // Each listener looks up its comment by the bound position in the list that is current
            // at click time. setComments' notifications are what keep that position matched to the
            // comment on screen.
            holder.likeView.setOnClickListener {
                // Unlike the other click handlers, the like handler passes the whole row view
                // instead of the tapped view.
                itemCallback.onItemButtonClick(holder.itemView, comments[position - 2])
            }

            holder.replyContainerView.setOnClickListener {
                itemCallback.onItemReplyClick(it, comments[position - 2])
            }

            holder.contentView.setOnClickListener {
                itemCallback.onItemClick(it, comments[position - 2])
            }

            holder.dateView.setOnClickListener {
                itemCallback.onItemClick(it, comments[position - 2])
            }

            holder.nicknameView.setOnClickListener {
                itemCallback.onItemClick(it, comments[position - 2])
            }
        }
    }

    /**
     * The follow result is only reflected through the success callback. The buttons stay unchanged
     * until the service calls it.
     */
    internal fun follow(uid: Long, holder: InfoViewHolder) {
        ServiceFactory.userService.followOne(uid, source = source) { showFollowedBtn(holder)}
    }

    /**
     * Mirror of follow: after a successful unfollow, the follow button is shown again.
     */
    fun unfollow(uid: Long, holder: InfoViewHolder) {
        ServiceFactory.userService.unfollowOne(uid, source = source) { showFollowBtn(holder)}
    }

    /**
     * The two buttons are always toggled together, so exactly one of them is visible after either
     * helper runs.
     */
    private fun showFollowBtn(holder: InfoViewHolder) {
        holder.unfollowBtn.visibility = View.GONE
        holder.followBtn.visibility = View.VISIBLE
    }

    private fun showFollowedBtn(holder: InfoViewHolder) {
        holder.unfollowBtn.visibility = View.VISIBLE
        holder.followBtn.visibility = View.GONE
    }

    /**
     * Shared by the follow button's click handler in the info row.
     */
    internal var following = false

    /**
     * An image moment wins over video. Video is chosen only when both the cover and the video URL
     * are non-empty. If neither applies, trendType keeps its previous value, which starts as
     * IMAGE_TYPE.
     */
    internal fun setMomment(moment: Moment) {
        this.moment = moment
        if (moment.img.isNotEmpty()){
            trendType = TrendDetailActivity.IMAGE_TYPE
        }else {
            if (moment.video.coverUrl.isNotEmpty() && moment.video.videoUrl.isNotEmpty()){
                trendType = TrendDetailActivity.VIDEO_TYPE
            }
        }

        // Rebinds the media row and the info row. Comment rows are not touched.
        notifyItemRangeChanged(0, 2)
    }

    internal fun setComments(comments: List<MomentComment>) {
        val oldSize = this.comments.size
        this.comments = comments
        // Starts at 1 so the info row rebinds too, because it shows comment counts. The media row
        // is not rebound, so the video does not restart. Rows past the old or new end are
        // announced as inserted or removed.
        notifyItemRangeChanged(1, 1 + minOf(oldSize, comments.size))
        // Example with 3 old and 5 new comments: rows 1 to 4 are marked changed, then rows 5 and 6
        // are inserted. With 5 old and 2 new: rows 1 to 3 change, then rows 4 to 6 are removed.
        // Equal sizes take the else branch, which removes zero rows.
        if (comments.size > oldSize) notifyItemRangeInserted(2 + oldSize, comments.size - oldSize)
        else notifyItemRangeRemoved(2 + comments.size, oldSize - comments.size)
    }

    /**
     * Any non-zero status from the service is treated as already followed, and zero as not
     * followed.
     */
    private fun setFollowStatus(uid: Long, holder: InfoViewHolder) {

        ServiceFactory.userService.getFollowStatus(uid) { if (it != 0) showFollowedBtn(holder) else showFollowBtn(holder) }
    }

    /**
     * Two header rows plus one row per comment, so an empty list still gives 2.
     */
    override fun getItemCount(): Int {
        return comments.size + 2
    }

    var url_maps = HashMap<String, String>()
    /**
     * Set only through setMomment, which also updates trendType and notifies the header rows.
     */
    var moment: Moment? = null
    /**
     * Read by getItemViewType for row 0, and written by setMomment before it notifies.
     */
    var trendType:String = TrendDetailActivity.IMAGE_TYPE
    /**
     * Receives slider taps with the moment's image list and the tapped index. While it is null,
     * taps are ignored.
     */
    var listener: sliderClickListener? = null

    /**
     * The view lookups run once per holder when it is created, not on every bind.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoPlayer = itemView.findViewById<TrendPlayer>(R.id.videoplayer)
    }

    inner class ImgViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        val slideLayout = itemView.findViewById<SliderLayout>(R.id.trend_detail_slider)
        val indicator = itemView.findViewById<PagerIndicator>(R.id.custom_indicator)
    }

    inner class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        // details comments
        val contentView = itemView.findViewById<TextView>(R.id.trend_detail_content)
        val nickView = itemView.findViewById<TextView>(R.id.trend_detail_nick)
        val smallAvatar = itemView.findViewById<AvatarDraweeView>(R.id.small_avatar)
        val adressView = itemView.findViewById<TextView>(R.id.trend_detail_address)
        val ageView = itemView.findViewById<TextView>(R.id.trend_detail_age)
        val topicView = itemView.findViewById<TopicView>(R.id.topic_guild)
        val iconFemale = itemView.findViewById<ImageView>(R.id.icon_female)
        val iconMale = itemView.findViewById<ImageView>(R.id.icon_male)
        val sexContainer = itemView.findViewById<LinearLayout>(R.id.sex_container)
        val addressC = itemView.findViewById<LinearLayout>(R.id.trend_detail_address_c)
        val addressView = itemView.findViewById<TextView>(R.id.trend_detail_address)
        val followBtn = itemView.findViewById<ImageView>(R.id.follow)
        val unfollowBtn = itemView.findViewById<ImageView>(R.id.unfollow)
        val replyCount = itemView.findViewById<TextView>(R.id.reply_count)
        val likeCount = itemView.findViewById<TextView>(R.id.like_count)
        val postDate = itemView.findViewById<TextView>(R.id.post_date)
        val likeIcon = itemView.findViewById<ImageView>(R.id.like_icon)
        // 服务L
        val serviceView = itemView.findViewById<RelativeLayout>(R.id.service_c)
        // 服务icon
        val serviceIcon = itemView.findViewById<SimpleDraweeView>(R.id.service_icon)
        // 服务名称
        val serviceTitle = itemView.findViewById<TextView>(R.id.service_name)
        // 服务接单量
        val serviceCount = itemView.findViewById<TextView>(R.id.order_count)
        // 服务价格数字
        val servicePrice = itemView.findViewById<TextView>(R.id.service_price)
        // 服务价格单位
        val priceUnit = itemView.findViewById<TextView>(R.id.priceText)
        // 评论数量
        val commentsCount = itemView.findViewById<TextView>(R.id.comments_count)
        val firstBloodC = itemView.findViewById<LinearLayout>(R.id.firstBloodC)
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: TextView = itemView.findViewById(R.id.comment_content)
        val nicknameView: TextView = itemView.findViewById(R.id.nickname)
        val dateView: TextView = itemView.findViewById(R.id.post_date)
        val likeView: ImageView = itemView.findViewById(R.id.comment_like)
        val likeCountView: TextView = itemView.findViewById(R.id.reply_count)
        val headerView: AvatarDraweeView = itemView.findViewById(R.id.header)
        val replyContainerView: ConstraintLayout = itemView.findViewById(R.id.commentReplayC)
        val replyView: TextView = itemView.findViewById(R.id.commentReplay)
        val replyNumView: TextView = itemView.findViewById(R.id.replayNum)
    }

    /**
     * The four row view types returned by getItemViewType and handled by onCreateViewHolder.
     */
    companion object {
        val TYPE_IMG = 0x00
        val TYPE_VIDEO = 0x01
        val TYPE_INFO = 0x02
        val TYPE_COMMENT = 0x03
    }
}
