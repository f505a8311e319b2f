/*
 * Shows a room user's profile card as an overlay, with follow state and up to three product names.
 * initialize inflates the layout and wires every click once, so it must run before showCard, which
 * relies on the lateinit views it assigns. showCard records currentUid and starts three async
 * lookups (profile, follow status, products) whose callbacks fill the views. Button clicks read
 * currentUid when tapped and pass it to listener. followStatus is shared by the status fetch, the
 * follow toggle and adjustFollowBtn.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.operationAfterQueryUserInfo
import com.gz1918.gamecp.common.showToast
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ScreenView
import com.gz1918.gamecp.customview.fresco.AvatarDraweeView
import com.gz1918.gamecp.service.ServiceFactory

class UserCardManager(private val activity: BaseActivity) : ScreenView() {

    private lateinit var avatarView: AvatarDraweeView
    private lateinit var nickView: TextView
    private lateinit var ageContainer: ViewGroup
    private lateinit var constellationView: TextView
    private lateinit var userFlagView: TextView
    private lateinit var verifyView: TextView
    private lateinit var followBtn: TextView
    /**
     * Per adjustFollowBtn, 0 is not following, 1 is following and 2 is mutual; any other value is
     * styled as not following.
     */
    private var followStatus = 0
    /**
     * Set by showCard; click handlers read it when tapped, so they act on the most recently shown
     * user.
     */
    private var currentUid = 0L
    private lateinit var cityView: TextView
    private lateinit var reportBtn: View
    /**
     * Filled in initialize in slot order; displayServiceView fills the slots by index in that
     * order.
     */
    private val serviceViewList = ArrayList<TextView>()
    private lateinit var orderBtn: View

    override fun initialize() {
        inflateRoot(activity, R.layout.merge_live_room_user_card, R.id.screen_view_container)
        reportBtn = root.findViewById(R.id.card_item_report)
        avatarView = root.findViewById(R.id.avatar_view)
        nickView = root.findViewById(R.id.card_item_nick)
        ageContainer = root.findViewById(R.id.age_container)
        cityView = root.findViewById(R.id.card_item_city)
        constellationView = root.findViewById(R.id.card_item_constellation)
        userFlagView = root.findViewById(R.id.avatar_user_flag)
        followBtn = root.findViewById(R.id.card_item_follow_btn)
        verifyView = root.findViewById(R.id.verify)
        for (id in intArrayOf(R.id.service_1st, R.id.service_2nd, R.id.service_3rd)) {
            serviceViewList.add(root.findViewById(id))
        }
        orderBtn = root.findViewById(R.id.service_order_btn)

        // Tapping the background outside the card dismisses it.
        root.setOnClickListener {
            this@UserCardManager.hide()
        }
        // Swallow clicks on the card itself so they don't reach the root and close it
        root.findViewById<View>(R.id.card_info_container).setOnClickListener{}
        // A clickable view consumes its touches, so avatar taps don't fall through to root and
        // close the card.
        avatarView.isClickable = true

        reportBtn.setOnClickListener {
            listener?.onReport(currentUid)
            this@UserCardManager.hide()
        }
        root.findViewById<View>(R.id.card_item_info_detail_btn).setOnClickListener {
            listener?.onDetailInfo(currentUid)
        }
        followBtn.setOnClickListener {
            // The toast uses the requested status, while followStatus takes the value the callback
            // returns, which may be 2 (mutual).
            val newStatus = newFollowStatus()
            ServiceFactory.userService.setFollowStatus(currentUid, newStatus, 100) {
                followStatus = it
                adjustFollowBtn()
                showToast(activity, if (newStatus == 0) "取消关注成功" else "关注成功")
            }
        }
        root.findViewById<View>(R.id.card_item_chat_btn).setOnClickListener {
            listener?.onChat(currentUid)
        }
        orderBtn.setOnClickListener {
            listener?.onOrder(currentUid)
        }
    }

    /**
     * 0 becomes 1 (follow); 1 or 2 becomes 0 (unfollow).
     */
    private fun newFollowStatus() = if (followStatus == 0) 1 else 0

    fun showCard(info: RoomUserInfo) {
        // The card appears at once; its fields are filled in as each async callback arrives.
        show()
        currentUid = info.uid
        LiveRoomUtil.adjustUserFlagView(info.role, userFlagView)
        // Reset for every user so the previous user's badge doesn't stay visible; shown only when
        // realname_verified is 1.
        verifyView.visibility = View.GONE
        operationAfterQueryUserInfo(currentUid) {
            avatarView.sex(it.u_base_info.sex)
            avatarView.setImageURI(it.u_base_info.head_img)
            nickView.text = it.u_base_info.nick
            LiveRoomUtil.adjustAgeView(it.u_base_info.age, it.u_base_info.female(), ageContainer)
            if (it.u_base_info.realname_verified == 1) {
                verifyView.visibility = View.VISIBLE
            }
        }
        ServiceFactory.userService.getFollowStatus(currentUid) {
            followStatus = it
            adjustFollowBtn()
        }
        displayServiceView()
    }

    private fun adjustFollowBtn() {
        when (followStatus) {
            1 -> {
                followBtn.isActivated = true
                followBtn.text = "已关注"
            }
            2 -> {
                followBtn.isActivated = true
                followBtn.text = "相互关注"
            }
            else -> {
                followBtn.isActivated = false
                followBtn.text = "关注"
            }
        }
    }

    private fun displayServiceView() {
        // INVISIBLE keeps the button's layout space until the products are known; it is shown only
        // if at least one product exists.
        orderBtn.visibility = View.INVISIBLE
        ServiceFactory.userService.getProducts(currentUid) { list ->
            val total = serviceViewList.size
            // This equals the smaller of list.size and total: 5 products with 3 slots gives 3, 2
            // products gives 2, and 0 leaves orderBtn hidden.
            val serviceCount = if (total - list.size > 0) list.size else total
            if (serviceCount > 0) {
                showView(orderBtn)
            }
            for (i in 0 until serviceCount) {
                val tv = serviceViewList[i]
                showView(tv)
                tv.text = list[i].product_name
            }
            // Hides slots that were filled for a previously shown user.
            for (i in serviceCount until total) {
                hideView(serviceViewList[i])
            }
        }
    }

    interface ItemClickListener {
        fun onReport(uid: Long)
        fun onDetailInfo(uid: Long)
        fun onChat(uid: Long)
        fun onOrder(uid: Long)
    }

    /**
     * When null, clicks do nothing, but report still hides the card.
     */
    var listener: ItemClickListener? = null
}
