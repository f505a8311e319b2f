/*
 * Shows a user's profile page as a single-column list whose items come from UserHomeViewModel and
 * are drawn by HomeAdapter. The uid comes from the launching intent and defaults to the signed-in
 * user. When it differs, chat, order and a "more" button appear and the publish button hides.
 * Adapter callbacks change follow state, open a service detail, like a moment or open its detail,
 * while the view model's LiveData streams drive list refreshes. Reporting runs from
 * showSharePanel, whose report button opens the lazily built reportMenu that posts the report.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gz1918.gamecp.R
import com.gz1918.gamecp.audio_room.live_room.ReportRoomManager
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.http_api.BaseApiResponse
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.databinding.ActivityUserHomeBinding
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.me.adapter.HomeAdapter
import com.gz1918.gamecp.me.model.HeadModel
import com.gz1918.gamecp.me.model.MomentModel
import com.gz1918.gamecp.me.model.ProductModel
import com.gz1918.gamecp.moment.publish.PublishMomentActivity
import com.gz1918.gamecp.order.CreateOrderActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.RelationResponse
import com.gz1918.gamecp.session.ChatActivity

class UserHomeActivity : BaseActivity() {
    override var TAG: String = "UserHomeActivity"
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rvMain) }
    private val back by lazy { findViewById<ImageView>(R.id.back) }
    private val operating by lazy { findViewById<LinearLayout>(R.id.operating) }
    private val chat by lazy { findViewById<TextView>(R.id.chat) }
    private val order by lazy { findViewById<TextView>(R.id.order) }

    private var adapter: HomeAdapter? = null

    private var dataBinding: ActivityUserHomeBinding? = null
    private var uid = 0L
    private var nick: String = ""
    /**
     * One list instance is handed to HomeAdapter and refilled in place by the observer, so the
     * adapter sees new data without being rebuilt; reassigning this field would leave the adapter
     * on the old list.
     */
    private var homeItems = arrayListOf<BaseModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_user_home)
        back.setOnClickListener { finish() }
        val ourUid = ServiceFactory.accountService.getMyUserInfo().u_base_info.uid
        // With no UID_KEY extra, getLongExtra returns ourUid, so the page falls back to the
        // signed-in user's own profile.
        uid = intent.getLongExtra(UID_KEY, ourUid)
        if (ourUid != uid) {
            operating.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_more).visibility = View.VISIBLE
            findViewById<View>(R.id.home_publish).visibility = View.GONE
            chat.setOnClickListener {
                ChatActivity.startActivity(this, uid.toString())
            }
            order.setOnClickListener {
                CreateOrderActivity.startActivity(this@UserHomeActivity, uid)
            }
            findViewById<ImageView>(R.id.btn_more).setOnClickListener {
                showSharePanel()
            }
        } else {
            operating.visibility = View.GONE
            findViewById<ImageView>(R.id.btn_more).visibility = View.GONE
        }
        // One span makes the staggered grid a plain vertical list; GAP_HANDLING_NONE stops the
        // manager from moving items between spans on scroll.
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView?.layoutManager = layoutManager
        adapter = HomeAdapter(
            homeItems,
            this,
            {
                // Toggles follow state: NORMAL requests FOLLOW and any other status requests
                // NORMAL. The returned status is written back and position 0 is refreshed, which
                // assumes the item carrying the relation sits first.
                ServiceFactory.userService.setFollowStatus(
                    uid,
                    if (it.liked_status_rel == RelationResponse.NORMAL) RelationResponse.FOLLOW else RelationResponse.NORMAL,
                    100
                ) { status ->
                    it.liked_status_rel = status
                    adapter?.notifyItemChanged(0)
                }
            },
            {
                // A null product_id is sent as an empty string.
                ServiceDetailActivity.start(this, uid, it.product_id ?: "")
            }, { momentModel: MomentModel, type: Int, position: Int ->
                when (type) {
                    1 -> {//点赞
                        // The view model is read through the binding, which is assigned in
                        // onCreate before any click can reach this callback. Only the liked row is
                        // redrawn.
                        dataBinding?.viewModel?.praise(momentModel, position) {
                            adapter?.notifyItemChanged(position)
                        }
                    }
                    // Type 2 opens the moment's detail by its _id; other type values do nothing.
                    2 -> {
                        TrendDetailActivity.startActivity(this, momentModel._id)
                    }
                }
            })
        recyclerView?.adapter = adapter
        dataBinding?.let { db ->
            db.lifecycleOwner = this@UserHomeActivity
            // The view model is scoped to this activity, so it outlives configuration changes and
            // its LiveData observers are rebound on recreation.
            val vm = ViewModelProviders.of(this@UserHomeActivity).get(UserHomeViewModel::class.java)
            vm.homeModelList.observe(this) {
                // Null or empty lists are ignored, so the previous items stay on screen rather
                // than clearing.
                if (!it.isNullOrEmpty()) {
                    homeItems.clear()
                    homeItems.addAll(it)
                    adapter?.notifyDataSetChanged()
                }
            }
            // likePosition and deletePosition emit adapter indexes; null emissions are skipped.
            vm.likePosition.observe(this) { position ->
                position?.let {
                    adapter?.notifyItemChanged(it)
                }
            }
            vm.deletePosition.observe(this){
                it?.let { delete->
                    adapter?.notifyItemRemoved(delete)
                }
            }
            // The callback is handed model items: a HeadModel supplies the nickname, and a
            // ProductModel for another user reveals the order button, so ordering shows only when
            // products exist.
            vm.getUserInfo(uid) {
                if (it is HeadModel) {
                    nick = it.nick
                } else if (it is ProductModel) {
                    if (ourUid != uid) {
                        db.order.visibility = View.VISIBLE
                    }
                }
            }
            db.viewModel = vm
        }
    }

    /**
     * Always opens the signed-in user's own detail page, passing the uid as a String extra rather
     * than a Long. The View parameter matches the android:onClick handler signature.
     */
    fun edit(view: View) {
        val intent = Intent(this, UserInfoDetailActivity::class.java)
        intent.putExtra(
            UID_KEY,
            "${ServiceFactory.accountService.getMyUserInfo().u_base_info.uid}"
        )
        startActivity(intent)
    }

    fun publish(view: View) {
        PublishMomentActivity.startActivity(this)
    }

    /**
     * Assigned in showSharePanel before any of its click listeners can fire, so the dismiss calls
     * below find it initialised.
     */
    lateinit var popWindow: PopupWindow
    fun showSharePanel() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_sharepanel, null, false)
        // The shared panel layout is reused with delete hidden and report shown.
        contentView.findViewById<LinearLayout>(R.id.btn_delete).visibility = View.GONE
        contentView.findViewById<LinearLayout>(R.id.btn_report).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                popWindow.dismiss()
                reportMenu.show()
            }
        }
        // Full-screen and focusable, so it takes input until dismissed.
        popWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        )
        contentView.findViewById<View>(R.id.share_cancel).setOnClickListener {
            popWindow.dismiss()
        }
        contentView.findViewById<View>(R.id.panelMask).setOnClickListener {
            popWindow.dismiss()
        }
        //设置焦点可点击
        popWindow.isTouchable = true
        // Outside touches are off, so the cancel button and the mask are the ways to close it.
        popWindow.isOutsideTouchable = false
        popWindow.animationStyle = R.style.pop
        //显示PopupWindow
        val rootLoc = IntArray(2)
        findViewById<ImageView>(R.id.btn_more).getLocationOnScreen(rootLoc)
        // The y offset is the negated screen y of the more button; if the button's top is at 120
        // px, the offset passed is -120.
        popWindow.showAtLocation(
            findViewById<ImageView>(R.id.btn_more),
            Gravity.BOTTOM,
            0,
            -rootLoc[1]
        )
    }

    /**
     * Built on first use, which is the report tap in the share panel.
     */
    val reportMenu: ReportRoomManager by lazy {
        ReportRoomManager(
            this,
            true
        ).apply {
            listener = object : ReportRoomManager.AcionClickListener {
                override fun actionClicked(actionType: Int, actionName: String) {
                    // Posts the viewed uid as reported_uid and the chosen action type as
                    // reason_type, then shows a confirmation toast in the request callback.
                    ApiRequest()
                        .path("/api2/misc/user_reporting")
                        .addParam(key = "reported_uid", value = uid)
                        .addParam(key = "reason_type", value = actionType)
                        .post(ApiRequest.Parameters(
                            clazz = BaseApiResponse::class.java,
                            desc = "举报"
                        )) {
                            showToast(this@UserHomeActivity, "我们已收到你的举报信息~")
                        }
                }
            }
        }
    }

    companion object {
        const val UID_KEY = "UID_KEY"

        /**
         * The also lambda runs on the intent before launch, letting callers add extras or flags.
         */
        fun startActivity(context: Context, uid: Long?, also: Intent.() -> Unit = {}) {
            val intent = Intent(context, UserHomeActivity::class.java)
            intent.putExtra(
                UID_KEY, uid
            )

            intent.also()

            context.startActivity(intent)
        }
    }

}
