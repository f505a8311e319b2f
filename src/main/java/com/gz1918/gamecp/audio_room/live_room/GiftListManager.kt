/*
 * Drives the in-room gift panel. initialize inflates the layout and wires a paged gift grid, a
 * horizontal list of users on the mic, an amount menu and a send button. show registers with
 * EventBus, reloads the recipient list and fetches the balance, and hide unregisters; the two are
 * expected to alternate, because EventBus rejects a second registration. Sending checks that a
 * recipient and a gift are selected and compares the total cost with the cached balance. It then
 * deducts the cost at once and calls viewModel.sendGift, whose failure callback adds the cost
 * back.
 */
package com.gz1918.gamecp.audio_room.live_room

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.component.ScreenView
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.order.RechargeActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The grid shows 2 × 4 = 8 gifts per page; this product also sets the number of indicator dots.
 */
internal const val GIFT_ROW_COUNT: Int = 2
internal const val GIFT_COLUMN_COUNT: Int = 4

class GiftListManager(val activity: BaseActivity) : ScreenView() {

    val TAG = "GiftListManager"

    /**
     * Must be assigned before show or before sending, because resetMicUsers and the send handler
     * read it.
     */
    lateinit var viewModel: LiveRoomViewModel

    lateinit var giftAdapter: GiftRecyclerViewAdapter
    lateinit var userAdapter: OnMicUserAdapter

    lateinit var menuBackground: View
    lateinit var menuLayout: LinearLayout
    lateinit var amountText: TextView
    lateinit var diamondText: TextView
    lateinit var sendButton: TextView
    lateinit var giftRecyclerView: RecyclerView
    lateinit var userRecyclerView: RecyclerView
    lateinit var dotsIndicator: LinearLayout

    /**
     * The setter writes to amountText, so it can only be assigned after initialize has bound that
     * view.
     */
    var amount: Int = 0
        set(value) {
            field = value
            amountText.text = value.toString()
        }

    /**
     * A local copy of the coins from fetchBalance, reduced as soon as a gift is sent.
     */
    var fen_coins: Long = 0
        set(value) {
            field = value
            diamondText.text = value.toString()
        }

    override fun initialize() {
        inflateRoot(activity, R.layout.merge_room_gift_list, R.id.screen_view_container)

        // Tapping outside gift_container closes the panel.
        root.setOnClickListener {
            this.hide()
        }
        // consume clicks so they don't reach the root and close the panel
        root.findViewById<View>(R.id.gift_container).setOnClickListener {  }
        // The chongzhi view closes the panel before opening RechargeActivity.
        root.findViewById<View>(R.id.chongzhi).setOnClickListener {
            this.hide()
            RechargeActivity.startActivity(activity, showTips = true)
        }

        giftAdapter = GiftRecyclerViewAdapter(activity)
        amountText = root.findViewById(R.id.amount_view)
        sendButton = root.findViewById(R.id.send_button)
        diamondText = root.findViewById(R.id.diamond)
        menuBackground = root.findViewById(R.id.menu_background)

        giftAdapter.listener = object : GiftRecyclerViewAdapter.Listener {
            override fun onGiftSelectedChanged(pos: Int) {
                // Choosing another gift resets the amount to 1.
                amount = 1
                updateSendButtonState()
            }
        }

        sendButton.setNonQuickClickListener {
            if (userAdapter.selectedUids.isEmpty()) {
                val toast = Toast.makeText(activity, "请选择赠送的对象~", Toast.LENGTH_LONG)
                toast.show()
            } else if (giftAdapter.getSelectedGiftItem() == null) {
                val toast = Toast.makeText(activity, "请选择赠送的礼物~", Toast.LENGTH_LONG)
                toast.show()
            } else {
                val giftItem = giftAdapter.getSelectedGiftItem()!!
                val uidList = userAdapter.selectedUids.toList()

                // For example, a price of 10, amount 5 and 3 recipients cost 150; with fen_coins
                // at 100, the recharge dialog shows instead of sending.
                val cost = giftItem.price * amount * uidList.size
                if (cost > fen_coins) {
                    DialogHelper.showConfirmDialog(activity.supportFragmentManager, "提示", "老板的零钱不足，请先充值哦",
                            "去充值", "取消") {
                        this.hide()
                        RechargeActivity.startActivity(activity, showTips = true)
                    }
                } else {
                    // The balance is deducted before the request returns, and the failure callback
                    // restores it. The panel closes without waiting for the result. On success, an
                    // analytics event with the gift id is logged.
                    this.fen_coins -= cost
                    viewModel.sendGift(giftItem.gift_id, amount, uidList, {
                        MobclickAgent.onEvent(activity,"send_gift",giftItem.gift_id)
                    }, {
                        Log.e(TAG, "send gift failed ${giftItem.gift_id}, $amount, $uidList")
                        this.fen_coins += cost
                    })
                    this.hide()
                }
            }
        }

        val layoutManager = PagerGridLayoutManager(GIFT_ROW_COUNT, GIFT_COLUMN_COUNT, PagerGridLayoutManager.HORIZONTAL)
        // Page changes move the active dot; page size changes are ignored.
        layoutManager.setPageListener(object :  PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {

            }

            override fun onPageSelect(pageIndex: Int) {
                selectDotIndicator(pageIndex)
            }
        })
        giftRecyclerView = root.findViewById(R.id.gift_recycler_view)
        giftRecyclerView.layoutManager = layoutManager
        // The snap helper makes scrolling settle on whole pages.
        val pagerGridSnapHelper = PagerGridSnapHelper()
        pagerGridSnapHelper.attachToRecyclerView(giftRecyclerView)
        giftRecyclerView.adapter = giftAdapter
        giftAdapter.gifts = ServiceFactory.configService.visibleGiftList()

        userAdapter = OnMicUserAdapter(activity)
        userAdapter.listener = object : OnMicUserAdapter.Listener {
            override fun onUserSelectedChanged(selected: Set<Long>) {
                updateSendButtonState()
            }
        }

        userRecyclerView = root.findViewById(R.id.mic_user_recycler_view)
        userRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        userRecyclerView.adapter = userAdapter

        // The amount is set after amountText is bound, so its setter can display it.
        updateSendButtonState()
        amount = 1
        //select amount
        menuLayout = root.findViewById(R.id.gift_amount_menu)

        for (i in 0 until menuLayout.childCount) {
            val actionView = menuLayout.getChildAt(i)
            // Each ConstraintLayout child's tag holds its amount as text, and toInt throws if a
            // tag is not numeric; other children get no handler.
            if (actionView is ConstraintLayout) {
                actionView.setOnClickListener {
                    amount = actionView.tag.toString().toInt()
                    menuLayout.visibility = View.GONE
                    menuBackground.visibility = View.GONE
                }
            }
        }
        amountText.setOnClickListener {
            menuLayout.visibility = View.VISIBLE
            menuBackground.visibility = View.VISIBLE
        }
        menuBackground.setOnClickListener {
            menuBackground.visibility = View.GONE
            menuLayout.visibility = View.GONE
        }

        //dots
        initDotsIndicator()

    }

    // dots
    private fun initDotsIndicator() {
        dotsIndicator = root.findViewById(R.id.dots_indicator)
        // hide indicator when there is too few gifts
        val giftsCount = ServiceFactory.configService.visibleGiftList().size
        // With 8 or fewer gifts there is only one page, so the dots are hidden.
        if (giftsCount <= GIFT_ROW_COUNT * GIFT_COLUMN_COUNT) {
            dotsIndicator.visibility = View.GONE
        } else {
            dotsIndicator.visibility = View.VISIBLE
            // The page count is (count - 1) / 8 + 1. For example, 17 gifts give 16 / 8 = 2, so
            // dots 0 to 2 make three pages. Each tag holds its page index for selectDotIndicator.
            for (i in 0..(giftsCount - 1) / (GIFT_ROW_COUNT * GIFT_COLUMN_COUNT)) {
                val dot = LayoutInflater.from(activity)
                        .inflate(R.layout.dot_indicator_layout, dotsIndicator, false)
                dot.tag = i.toString()
                dotsIndicator.addView(dot)
            }
        }
    }

    private fun selectDotIndicator(index: Int) {
        val indicatorLayout = dotsIndicator
        val childCount = indicatorLayout.childCount
        var child: View;
        for (i: Int in 0..childCount - 1) {
            child = indicatorLayout.getChildAt(i)
            // Exactly the dot whose tag equals the index is activated. When the dots are hidden,
            // the layout has no children and nothing changes.
            child.isActivated = child.tag.toString().toInt() == index
        }
    }

    override fun show() {
        super.show()
        EventBus.getDefault().register(this)
        resetMicUsers()
        // Only coins is used, and it replaces whatever was cached, including a deduction from an
        // earlier send.
        ServiceFactory.accountService.fetchBalance { fen, coins ->
            this.fen_coins = coins
        }
        MobclickAgent.onEvent(activity, "open_gift")
    }

    override fun hide() {
        super.hide()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Received only between show and hide; a mic change rebuilds the recipient list.
     */
    @Subscribe
    fun onMicSiteChanged(event: MicSiteChangedEvent) {
        Log.v(TAG, "${event.micSite.toString()}, ${event.micInfo}")
        resetMicUsers()
        updateSendButtonState()
    }

    private fun resetMicUsers() {
        // Every uid from getMicUsers must be non-null, or uid!! throws. The current user is then
        // filtered out, so they never appear as a recipient.
        userAdapter.micUids = viewModel.getMicUsers().map { (site, uid) -> site to uid!! }
                .filter { (_, uid) -> uid != ServiceFactory.accountService.getMyUid()!! }
    }

    private fun updateSendButtonState() {
        // Always enables the button; the missing-recipient and missing-gift cases are checked in
        // the click handler instead.
        sendButton.isEnabled = true
    }
}
