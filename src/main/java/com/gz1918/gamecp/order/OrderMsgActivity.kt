/*
 * Shows the signed-in user's order messages in a list that supports pull-to-refresh and load-more.
 * onCreate connects the RecyclerView to a delegation adapter and clears the shared new-order
 * count. It then observes the view model's orderMsgs and starts the first refresh. Each LiveData
 * update replaces the adapter's whole item list and redraws it. The adapter starts with one
 * EmptyModel, so the empty delegate shows until data arrives. ItemDelegate binds OrderMsg rows,
 * using the cached user info to choose the status text and the person label, and opens the order
 * detail on tap.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.formatShortTime
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyDelegate
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.databinding.ItemOrderMsgBinding
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.user.UserInfo
import com.gz1918.gamecp.session.MsgListViewModel
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.activity_order_msg.*

class OrderMsgActivity : BaseActivity() {

    override var TAG: String = "OrderMsgActivity"

    // Built on first use in onCreate; its item delegate reads myUserInfo, which is set before the
    // adapter is attached.
    private val mOrderMsgAdapter: Adapter by lazy { Adapter() }

    private lateinit var mOrderMsgViewModel: OrderMsgViewModel
    // Set once in onCreate. ItemDelegate compares its uid with each message's buyer, so it must be
    // set before any row binds.
    private lateinit var myUserInfo: UserInfo

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderMsgActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_msg)

        initCustomBarView()
        setCustomBarTitle("订单消息")

        myUserInfo = ServiceFactory.accountService.getMyUserInfo().u_base_info
        order_msg_rv.setHasFixedSize(true)
        order_msg_rv.layoutManager = LinearLayoutManager(this)
        order_msg_rv.adapter = mOrderMsgAdapter

        order_msg_rl.setHeaderView(SinaRefreshView(this))
        order_msg_rl.setBottomView(LoadMoreView(this))
        order_msg_rl.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                refresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // Both the success and the failure callback finish the load-more animation, so the
                // footer stops spinning whatever the outcome.
                mOrderMsgViewModel.loadMore({
                    refreshLayout?.finishLoadmore()
                }, {
                    refreshLayout?.finishLoadmore()
                })
            }
        })
        order_msg_my.setOnClickListener {
            OrdersActivity.startActivity(this@OrderMsgActivity)
        }

        // The shared new-order count is cleared as soon as the screen opens, before any message
        // loads.
        MsgListViewModel.shared.clearNewOrderCount()
        // The view model is scoped to this activity through ViewModelProviders, and the observer
        // is tied to the activity's lifecycle.
        mOrderMsgViewModel = ViewModelProviders.of(this).get(OrderMsgViewModel::class.java).also {
            it.orderMsgs.observe(this, Observer {
                if (it != null) {
                    // The whole list is swapped and redrawn. A null emission keeps the current
                    // items, including the initial placeholder.
                    mOrderMsgAdapter.items = it
                    mOrderMsgAdapter.notifyDataSetChanged()
                }
            })
        }

        // This must come after the assignment above, because refresh() reads the lateinit view
        // model.
        refresh()
    }

    private fun refresh() {
        mOrderMsgViewModel.refresh({
            order_msg_rl.finishRefreshing()
        }, {
            order_msg_rl.finishRefreshing()
        })
    }

    inner class Adapter : AbsDelegationAdapter<List<BaseModel>>() {
        init {
            // A placeholder row lets EmptyDelegate render before the first load replaces the list.
            items = listOf(EmptyModel(null, 1))
            delegatesManager.run {
                addDelegate(EmptyDelegate())
                addDelegate(ItemDelegate())
            }
        }

        override fun getItemCount() = items!!.size

        inner class ItemDelegate : AdapterDelegate<List<BaseModel>>() {

            override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                val dataBinding = ItemOrderMsgBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return VH(dataBinding)
            }

            override fun isForViewType(items: List<BaseModel>, position: Int): Boolean {
                // Only OrderMsg items use this delegate; the EmptyModel placeholder falls to
                // EmptyDelegate.
                return items[position] is OrderMsg
            }

            override fun onBindViewHolder(
                items: List<BaseModel>,
                position: Int,
                holder: RecyclerView.ViewHolder,
                payloads: MutableList<Any>
            ) {
                val orderMsg = items[position] as OrderMsg
                holder as VH
                // The current user is not the buyer, so the other party placed the order
                val isOrdered = myUserInfo.uid != orderMsg.buy_uid.toLong()
                holder.dataBinding.apply {
                    setOrderMsg(orderMsg)
                    orderMsgItemTime.visibility = View.VISIBLE
                    orderMsgItemTime.text = formatShortTime(orderMsg.create_time)
                    orderMsgItemTitle.text = orderMsg.orderStatusContent(myUserInfo.uid)
                }
                if (!isOrdered) {
                    holder.dataBinding.orderMsgItemPerson.text = "陪陪"
                } else {
                    holder.dataBinding.orderMsgItemPerson.text = "下单人"
                }
                // The listener is reset on every bind, so a recycled view opens the order of the
                // row it now shows.
                holder.itemView.setNonQuickClickListener {
                    OrderDetailActivity.startActivity(this@OrderMsgActivity, orderMsg.order_id)
                }
            }

            private inner class VH(val dataBinding: ItemOrderMsgBinding) :
                RecyclerView.ViewHolder(dataBinding.root)
        }
    }
}
