/*
 * Shows a single moment with its comment thread in a scrolling list, and lets the user comment,
 * reply, like, share, report or delete it. The screen starts from either a serialized Moment or a
 * bare id. A passed Moment is bound at once, and TrendViewModel.singleTrend rebinds the adapter
 * header whenever a fresh copy arrives. Comments come from a shared MomentCommentsViewModel
 * instance that is created per moment id in onCreate and released in onDestroy, and further pages
 * are appended through the load-more gesture of the refresh layout. The emoji input bar serves
 * both new comments and replies, with willReplyCommentId choosing between them, while scrolling
 * fades the toolbar in and the more button opens a popup of share, delete or report actions.
 */
package com.gz1918.gamecp.home_page.trend

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.danikula.videocache.HttpProxyCacheServer
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.ReportRoomManager
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.dpToPx
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.isViewVisible
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.net.http_api.HTTP_EC_DB_NO_DATA
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.TextInputBarCallback
import com.gz1918.gamecp.common.ui.TextInputBarFragment
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.EmojiEditTextBar
import com.gz1918.gamecp.component.album.SelectedImagePreviewActivity
import com.gz1918.gamecp.home_page.comments.CommentBoardCallback
import com.gz1918.gamecp.home_page.comments.CommentReplyActivity
import com.gz1918.gamecp.home_page.comments.MomentComment
import com.gz1918.gamecp.home_page.comments.MomentCommentsAdapter
import com.gz1918.gamecp.home_page.comments.MomentCommentsViewModel
import com.gz1918.gamecp.home_page.comments.sliderClickListener
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.session.ChatActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * Also acts as the adapter's slider click listener, so tapping an image in the moment header opens
 * the full-screen preview.
 */
class TrendDetailActivity : BaseActivity(), sliderClickListener {

    /**
     * onCreate reads MOMENT_SER_KEY first and falls back to MOMENT_KEY, so when both extras are
     * set the serialized Moment wins.
     */
    companion object {
        const val TEXT_TYPE = "0"
        const val IMAGE_TYPE = "1"
        const val VIDEO_TYPE = "2"
        const val FILL_TYPE = "3"
        const val MOMENT_KEY = "MOMENT_KEY"
        const val MOMENT_TYPE_KEY = "MOMENT_TYPE_KEY"
        const val MOMENT_SER_KEY = "MOMENT_SER_KEY"
        /**
         * Id-only entry: nothing is bound in onCreate, so the header stays empty until the moment
         * arrives through singleTrend.
         */
        fun startActivity(context: Context, momentId: String) {
            val intent = Intent(context, TrendDetailActivity::class.java)
            intent.putExtra(MOMENT_KEY, momentId)
            context.startActivity(intent)
        }
        /**
         * Passes the whole Moment so the header can be drawn in onCreate before any network reply.
         */
        fun startActivity(context: Context,moment : Moment){
            val intent = Intent(context, TrendDetailActivity::class.java)
            // Moment is Serializable and not Parcelable, so this picks the Serializable overload.
            intent.putExtra(MOMENT_SER_KEY,moment)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate from the shared instance for this moment. The comment click handlers
     * and the input bar all post through it, so it must be set before any of them fire.
     */
    lateinit var commentsViewModel:MomentCommentsViewModel
    lateinit var popWindow: PopupWindow
    var callback:CommentBoardCallback? = null
    override var TAG = "TrendDetailActivity"
    /**
     * Scroll distance in pixels, equal to 120dp and set in initUI, after which the toolbar is
     * fully opaque.
     */
    var distance = 0
    /**
     * Toolbar background alpha on the 0..255 scale, recomputed on every scroll event.
     */
    var alpha = 55
    var btnAlpha = 0
    /**
     * Copied from the bound moment each time bindMoment runs.
     */
    private var ifLike:Boolean = false
    val recyclerView : RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.trend_detail_recycler)
    }
    private lateinit var viewModel:TrendViewModel
    private lateinit var momentId : String
    /**
     * Set to true when the bound moment belongs to the signed-in user, and decides whether the
     * popup offers delete or report.
     */
    var myMoment = false
    val refreshView by lazy {
        findViewById<TwinklingRefreshLayout>(R.id.refresh_layout)
    }
    /**
     * Running total of the vertical scroll offsets, which gives how far the list has moved since
     * the screen was created.
     */
    var sum = 0
    val btnMore by lazy {
        findViewById<ImageView>(R.id.btn_more)
    }
    val backBtn by lazy {
        findViewById<FrameLayout>(R.id.trend_detail_back_btn)
    }
    /**
     * Built on first use by the popup's report button. The chosen reason's action type is posted
     * as reason_type together with the moment id, and the confirmation toast is shown from the
     * request callback.
     */
    val reportMenu by lazy {
        var manager = ReportRoomManager(this@TrendDetailActivity, true)
        manager.listener = object : ReportRoomManager.AcionClickListener {
            override fun actionClicked(actionType: Int, actionName: String) {
                ApiRequest().path("/api2/misc/moment_reporting")
                        .addParam("moment_id", momentId)
                        .addParam("reason_type", actionType)
                        .post<BaseApiResponse>(ApiRequest.Parameters(BaseApiResponse::class.java, false, "举报")) {
                            showToast(this@TrendDetailActivity, "我们已收到你的举报信息~")
                        }
            }
        }
        manager
    }
    val inputBarFragment by lazy {
        TextInputBarFragment()
    }

    /**
     * An empty value means the next message from the input bar is a new top-level comment;
     * otherwise it holds the id of the comment being replied to. It is set by tapping a comment,
     * and cleared after a reply is sent and by onEditFirstComment.
     */
    var willReplyCommentId = ""



    val proxy by lazy {
        HttpProxyCacheServer(this@TrendDetailActivity)
    }
    val myUid by lazy {
        ServiceFactory.accountService.getMyUid ()
    }
    /**
     * Releases the shared comments instance created in onCreate before the activity goes away.
     */
    override fun onDestroy() {
        MomentCommentsViewModel.destroyInstance()
        super.onDestroy()
    }

    /**
     * Order matters: momentId must be assigned before the comments instance is created and
     * initData runs, and viewModel must exist before initData, which calls into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_trend_detail)
        val toolbar = findViewById<RelativeLayout>(R.id.trend_toolbar)
        toolbar.setPadding(0,ComponentUtil.getStatusBarHeight().toInt(),0,0)
        //初始化数据
        var moment : Moment? = null
        // The serialized Moment takes priority. Otherwise the id extra must be present, since
        // momentId is a non-null lateinit String.
        if(intent.hasExtra(MOMENT_SER_KEY)){
            moment = intent.getSerializableExtra(MOMENT_SER_KEY) as Moment
            momentId = moment._id
        }else{
            momentId = intent.getStringExtra(MOMENT_KEY)
        }

        //初始化 评论 RecycleView
        val recyclerActivity = this@TrendDetailActivity
        val adapter = MomentCommentsAdapter(recyclerActivity, object : RecyclerViewItemCallback<MomentComment> {
            override fun onItemClickWithPostion(v: View, item: MomentComment, pos: Int) {
                super.onItemClickWithPostion(v, item, pos)

            }

            override fun onItemLongClick(v: View, item: MomentComment) {
                super.onItemLongClick(v, item)

            }

            // Turns the input bar into a reply to the tapped comment. It stores the target id,
            // opens the bar and emoji panel, shows the author's nick as the hint and marks the
            // comment as selected in the view model.
            override fun onItemClick(v: View, item: MomentComment) {
                willReplyCommentId= item.comment_id
                showView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
                findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).showPanel()
                findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).setEditHint("回复"+item.user_info.nick)
                commentsViewModel.selectComment(item.comment_id)
            }

            override fun onItemButtonClick(v: View, item: MomentComment, buttonType: Int) {
                //调用评论点赞接口
                commentsViewModel.opLikeComment(item.comment_id)
            }

            override fun onItemReplyClick(v: View, item: MomentComment) {
                //展示回复
                commentsViewModel.selectComment(item.comment_id)
                // selectComment runs before the reply screen starts, so the selection is already
                // in place when CommentReplyActivity opens.
                val intent = Intent(this@TrendDetailActivity, CommentReplyActivity::class.java)
                startActivity(intent)
            }
        })
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(recyclerActivity))
        adapter.listener = this
        // Binds the moment passed in the intent right away; with the id-only launcher, moment is
        // null and this call does nothing.
        bindMoment(adapter,moment)

        //bind LiveData
        viewModel  = ViewModelProviders.of(this).get(TrendViewModel::class.java)
        // Each newly loaded copy of the moment rebinds the header and re-evaluates ownership and
        // like state.
        viewModel.singleTrend.observe(this, Observer { moment->
            bindMoment(adapter,moment)
        })

        val newCommentsViewModel = MomentCommentsViewModel.createInstance(momentId)
        // A null or empty list is ignored, so the adapter keeps its previous comments and
        // load-more is not finished here.
        newCommentsViewModel.comments.observe(this, Observer(fun (comments:List<MomentComment>?){
            if(comments!=null&&comments.isNotEmpty()){
                refreshView.finishLoadmore()
                adapter.setComments(comments)
            }
        }))
        // Loads the first page without a callback; later pages come from onLoadMore.
        newCommentsViewModel.fetchMore()
        commentsViewModel = newCommentsViewModel

        //initialize
        initData(momentId)
        initUI()
        initChat()
        initListener()
    }

    /**
     * Ownership is decided by comparing the author's uid string with the account uid converted to
     * a string. When they match, the more button is shown and myMoment is set, and a null moment
     * leaves every field unchanged.
     */
    private fun bindMoment(adapter: MomentCommentsAdapter, moment:Moment?) {
        if(moment!=null) {
            if (moment.user_info.uid==ServiceFactory.accountService.getMyUid().toString()){
                btnMore.setVisibility(View.VISIBLE)
                myMoment = true
            }
            this.ifLike = moment.if_like
            adapter.setMomment(moment)
        }
    }


    /**
     * Starts loading the moment by id, with error codes passed to the lambda below.
     */
    fun initData(momentId:String){
        viewModel.getTrendById(momentId) {
            // Only HTTP_EC_DB_NO_DATA (6000) is handled here. It shows a deleted notice and closes
            // the screen on OK, and returns true. Every other code returns false.
            if (it == HTTP_EC_DB_NO_DATA) {
                DialogHelper.showOkDialog(this@TrendDetailActivity.supportFragmentManager, message = "动态已删除"){
                    finish()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * if reply comment call , must intialize commentId by user selected comment
     */
    fun setupCallBack() {
        // Sends text from inputBarFragment to postReply only when a reply target is set. With no
        // target the text is dropped, and the handler returns true in both cases.
        inputBarFragment.callback = object : TextInputBarCallback {
            override fun onSendText(text: String): Boolean {
                //此处调用回复评论
                if (willReplyCommentId.length>0){
                    //call update api and update comment relpy
                    commentsViewModel.postReply(text, willReplyCommentId)

                    willReplyCommentId=""
                }
                return true
            }
        }

    }

    /**
     * Pull-to-refresh and overscroll are turned off, which leaves only the bottom load-more
     * gesture. Each load asks for 10 more comments and ends the loading animation in its callback.
     */
    fun initListener(){
        initActionBarListener()

        refreshView.setEnableRefresh(false)
        refreshView.setEnableOverScroll(false)
        refreshView.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                commentsViewModel.fetchMore(10){
                    refreshView.finishLoadmore()
                }
            }
        })

    }

    /**
     * The white and the black more buttons open the same popup, and which one is visible depends
     * on the scroll position handled in initUI.
     */
    fun initActionBarListener(){
        backBtn.setOnClickListener {
            finish()
        }
        btnMore.setOnClickListener {
            showSharePanel()
        }
        findViewById<ImageView>(R.id.btn_more_black).setOnClickListener {
            showSharePanel()
        }
    }


    private fun initChat() {
        findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).listener = object : EmojiEditTextBar.Listener{
            override fun onSendButtonClick(msg: String): Boolean {
                // With a reply target, the message goes to postReply and the target and hint are
                // cleared. Otherwise it is posted as a top-level comment with the author's uid,
                // and if the moment has not loaded yet nothing is posted.
                if (willReplyCommentId.length>0){
                    //call update api and update comment relpy
                    commentsViewModel.postReply(msg, willReplyCommentId)

                    willReplyCommentId=""
                    findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).setEditHint("")
                }else{
                    //这里触发评论动作
                    viewModel.singleTrend.value?.user_info?.uid?.let {
                        commentsViewModel.postComment(msg, it)
                    }
                }
                return true
            }
            // Hides the bar's view when the bar reports that it has been hidden.
            override fun onHidden() {
                hideView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
            }

        }

    }

    fun initUI(){
        //初始化 toolbar
        distance = dpToPx(120, this)
        this.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            // Below the threshold, alpha grows linearly from 5 to 205. For example, with distance
            // 360 px and sum 180, alpha = 180*200/360 + 5 = 105, so the toolbar becomes argb(105,
            // 254, 254, 254) and the black back icon gets 105/255, about 0.41. Past 360 px, alpha
            // jumps to 255, the title text is set and the black more button appears.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                sum += dy
                if (sum > distance) {
                    this@TrendDetailActivity.findViewById<TextView>(R.id.trend_detail_title).setText("动态")
                    alpha = 255
                    this@TrendDetailActivity.findViewById<ImageView>(R.id.btn_more_black).setVisibility(View.VISIBLE)
                } else {
                    this@TrendDetailActivity.findViewById<TextView>(R.id.trend_detail_title).setText("")
                    alpha = sum * 200 / distance
                    alpha += 5
                    this@TrendDetailActivity.findViewById<ImageView>(R.id.btn_more_black).setVisibility(View.GONE)
                }
                this@TrendDetailActivity.findViewById<ImageView>(R.id.black_back).setAlpha(alpha / 255f)
                this@TrendDetailActivity.findViewById<RelativeLayout>(R.id.trend_toolbar).setBackgroundColor(Color.argb(alpha,254, 254, 254))
                // btnAlpha follows alpha while the toolbar is not fully opaque and drops to 0 once
                // it is, which hides the white back and more icons.
                if (255-alpha>0){
                    btnAlpha = alpha
                }else{
                    btnAlpha = 0
                }
                this@TrendDetailActivity.findViewById<ImageView>(R.id.white_back).setAlpha(btnAlpha.toFloat())
                this@TrendDetailActivity.findViewById<ImageView>(R.id.btn_more).setAlpha(btnAlpha.toFloat())
            }
        })
    }

    /**
     * Builds a fresh full-screen popup on every call and stores it in popWindow, which every
     * button handler dismisses. Delete is offered only for the user's own moment, and report only
     * for other users' moments.
     */
    fun showSharePanel() {
        val panel = LayoutInflater.from(this@TrendDetailActivity).inflate(R.layout.pop_sharepanel, null, false)
        (panel.findViewById(R.id.share_group) as Group).setVisibility(View.VISIBLE)
        var shareQq = panel.findViewById<ImageView>(R.id.share_qq)
        var shareWechat = panel.findViewById<ImageView>(R.id.share_wechat)

        val btnDelete = panel.findViewById<LinearLayout>(R.id.btn_delete)
        btnDelete.setVisibility(if (myMoment) View.VISIBLE else View.GONE)
        // Confirming the deletion starts deleteTrend and closes the screen at once; deleteTrend's
        // own callback shows the toast later.
        btnDelete.setOnClickListener {
            popWindow.dismiss()
            var dialog = DialogHelper.buildConfirmDialog("提示", "删除动态就找不回了>.<", "取消", "删除", true)
            dialog.confirmClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    deleteTrend()
                    finish()
                }
            }
            dialog.cancelClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    popWindow.dismiss()
                }
            }
            dialog.show(this@TrendDetailActivity.supportFragmentManager)
        }

        val btnReport = panel.findViewById<LinearLayout>(R.id.btn_report)
        btnReport.setVisibility(if (!myMoment) View.VISIBLE else View.GONE)
        btnReport.setOnClickListener {
            popWindow.dismiss()
            reportMenu.show()
        }

        // Sharing needs the loaded moment: if singleTrend has no value, the popup closes and
        // nothing is shared. The title is the moment text, or a default line when that text is
        // empty.
        shareQq.setOnClickListener {
            popWindow.dismiss()

            viewModel.singleTrend.value?.let {
                val action = ShareAction(this@TrendDetailActivity).setPlatform(SHARE_MEDIA.QQ)
                val web = UMWeb("https://a.app.qq.com/o/simple.jsp?pkgname=com.gz1918.gamecp")
                web.setTitle(if (it.content.isEmpty()) "给你分享一条好玩的动态" else it.content)//标题

                // The thumbnail falls back in order: the first image, then the video cover when
                // its URL is non-empty, then the launcher icon. A text-only moment with no images
                // and an empty cover therefore uses the icon.
                web.setThumb(if (!it.img.isEmpty()) UMImage(this@TrendDetailActivity, it.img[0]) else if (it.video.coverUrl.length>0) UMImage(this@TrendDetailActivity, it.video.coverUrl) else UMImage(this@TrendDetailActivity, R.mipmap.ic_launcher))  //缩略图
                web.setDescription("告别孤单、印印相伴")//描述
                action.withMedia(web).share()
            }
        }
        shareWechat.setOnClickListener {
            popWindow.dismiss()

            viewModel.singleTrend.value?.let {
                // Builds the same title, thumbnail and description as the QQ share, but sends them
                // to the SHARE_MEDIA.WEIXIN platform.
                val action = ShareAction(this@TrendDetailActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                val web = UMWeb("https://a.app.qq.com/o/simple.jsp?pkgname=com.gz1918.gamecp")
                web.setTitle(if (it.content.isEmpty()) "给你分享一条好玩的动态" else it.content)//标题

                web.setThumb(if (!it.img.isEmpty()) UMImage(this@TrendDetailActivity, it.img[0]) else if (it.video.coverUrl.length>0) UMImage(this@TrendDetailActivity, it.video.coverUrl) else UMImage(this@TrendDetailActivity, R.mipmap.ic_launcher))  //缩略图
                web.setDescription("告别孤单、印印相伴")//描述
                action.withMedia(web).share()
            }


        }

        // A focusable popup that fills the screen. Outside touches are turned off, so it closes
        // through the cancel button, the panel mask or an action button.
        popWindow = PopupWindow(panel, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true)

        panel.findViewById<View>(R.id.share_cancel).setOnClickListener {
            popWindow.dismiss()
        }

        panel.findViewById<View>(R.id.panelMask).setOnClickListener {
            popWindow.dismiss()
        }

        popWindow.isTouchable = true
        popWindow.isOutsideTouchable = false
        popWindow.setAnimationStyle(R.style.pop)
        // The y offset is the negative of btnMore's screen y. With the button at y = 80, for
        // example, the popup is shown at offset -80 from the bottom gravity.
        val tempLocation = IntArray(2)
        btnMore.getLocationOnScreen(tempLocation)
        tempLocation[1] = -tempLocation[1]
        popWindow.showAtLocation(btnMore, Gravity.BOTTOM, 0, tempLocation[1])

    }
    
    /**
     * Uses the loaded moment's id and owner uid; if no moment has loaded, no request is made.
     */
    fun deleteTrend() {
        viewModel.singleTrend.value?.let {
            viewModel.deleteTrendById(it._id, it.user_info.uid) {
                Toast.makeText(this@TrendDetailActivity, "动态已删除", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }



    /**
     * Touching the list makes it focusable and requests focus, which moves focus away from other
     * views. Returning false leaves the touch to the list's normal scrolling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupOtherPlaceFoucusable() {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                recyclerView.setFocusable(true)
                recyclerView.setFocusableInTouchMode(true)
                recyclerView.requestFocus()
                return false
            }
        })
    }


    /**
     * The View parameter fits an XML onClick handler. It opens a chat with the moment's author
     * once the moment has loaded.
     */
    fun goChat(view: View) {
        if (viewModel!=null&&viewModel.singleTrend!=null&&viewModel.singleTrend.value!=null) {
            ChatActivity.startActivity(this,viewModel.singleTrend.value!!.user_info.uid)
        }
    }

    /**
     * Hands the like action to TrendViewModel, which acts on the moment it currently holds.
     */
    fun likeTrend(view: View) {
        viewModel.likeCurrenTrend()
    }

    /**
     * Stops every video player and closes an open input bar, so neither stays active while the
     * screen is in the background.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
        if (isViewVisible(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))){
            findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).hidePanel()
            hideView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
        }
    }


    /**
     * Back first closes an open input bar. Otherwise Jzvd.backPress gets the chance to consume it
     * before the activity handles it.
     */
    override fun onBackPressed() {
        if (isViewVisible(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))){
            findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).hidePanel()
            hideView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
        }else{
            if (Jzvd.backPress()) {
                return
            }
            super.onBackPressed()
        }
    }

    /**
     * 图片点击回调方法
     */
    override fun onSliderClick(view: BaseSliderView, img : List<String>, position: Int) {
        // Opens the preview with every image URL of the moment, starting at the tapped index.
        SelectedImagePreviewActivity.startActivity(view.context,img.toTypedArray(),position)
    }

    /**
     * Starts a new top-level comment by clearing any reply target and hint before showing the bar
     * and its panel.
     */
    fun onEditFirstComment(view: View){
        showView(findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar))
        willReplyCommentId=""
        findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).setEditHint("")
        findViewById<EmojiEditTextBar>(R.id.emoji_edit_bar).showPanel()
    }

}
