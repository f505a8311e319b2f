package com.gz1918.gamecp.home_page

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.getDp
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.component.DialogHelper
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.order.DispatchOrderActivity
import com.gz1918.gamecp.order.OrderMsgActivity
import com.gz1918.gamecp.session.ChatActivity
import com.gz1918.gamecp.session.DynamicMsgActivity
import com.gz1918.gamecp.session.ListLoadState
import com.gz1918.gamecp.session.MsgListAdapter
import com.gz1918.gamecp.session.MsgListViewModel
import com.gz1918.gamecp.session.RelationActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class MsgListFragment : BaseFragment() {

    override var TAG = "MsgListFragment"

    protected override var layoutId: Int? = R.layout.fragment_msg_list

    val viewModel get() = MsgListViewModel.shared

    private var doNotDestroy: Boolean = false
    private var showBackBtn: Boolean = false

    companion object {

        fun newInstance(doNotDestroy: Boolean = false, showBackBtn: Boolean = false): MsgListFragment {
            val args = Bundle()
            args.putBoolean("doNotDestroy", doNotDestroy)
            args.putBoolean("showBackBtn",showBackBtn)
            val fragment = MsgListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            doNotDestroy = it.getBoolean("doNotDestroy")
            showBackBtn = it.getBoolean("showBackBtn")
        }
    }

    override fun initView() {
        super.initView()
        root?.setPadding(0,ComponentUtil.statusBarHeight.toInt(),0,0)

        requireView().findViewById<ImageView>(R.id.btn_contacts)
            .setOnClickListener {
                activity!!.startActivity(Intent(activity!!, RelationActivity::class.java))
            }

        requireView().findViewById<SwipeRecyclerView>(R.id.list_msg)
            .setSwipeMenuCreator { _, rightMenu, position ->
                // position 0 is the header row, it gets no swipe menu
                if (position == 0) return@setSwipeMenuCreator
                // empty spacer items on both sides of the delete button
                rightMenu?.addMenuItem(SwipeMenuItem(activity!!).setHeight(getDp(0)).setWidth(getDp(34)))

                val deleteItem = SwipeMenuItem(activity!!).setHeight(getDp(40)).setWidth(getDp(40))
                    .setBackground(R.drawable.bg_menu_item)
                    .setImage(R.drawable.swipe_icon_delete)
                rightMenu?.addMenuItem(deleteItem)

                rightMenu?.addMenuItem(SwipeMenuItem(activity!!).setHeight(getDp(0)).setWidth(getDp(34)))
            }

        requireView().findViewById<SwipeRecyclerView>(R.id.list_msg)
            .setOnItemMenuClickListener { bridge, position ->
                bridge?.closeMenu()
                viewModel.deleteSessionItem(position - 1)
            }


        val headHolderCallback = object : MsgListAdapter.OnHeadHolderCallback {

            override fun onOrderClick() {
                OrderMsgActivity.start(activity!!)
            }

            override fun onDispatchClick() {
                DispatchOrderActivity.startActivity(activity!!)
            }

            override fun onDynamicClick() {
                DynamicMsgActivity.start(activity!!)
            }
        }

        val adapter = MsgListAdapter(headHolderCallback)

        requireView().findViewById<SwipeRecyclerView>(R.id.list_msg)
            .setOnItemClickListener { _, position ->
                if (position != -1) {
                    val sessionInfo = adapter.sessions[position - 1]
                    ChatActivity.startActivity(activity!!, sessionInfo.peer_info.uid)
                }
            }

        requireView().findViewById<SwipeRecyclerView>(R.id.list_msg)
            .adapter = adapter

        requireView().findViewById<SwipeRecyclerView>(R.id.list_msg)
            .layoutManager = LinearLayoutManager(activity!!)

        viewModel.sessionListLoadState.observe(this, Observer {
            it ?: return@Observer
            when (it) {
                ListLoadState.FINISH_REFRESH -> {
                    requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                }
                ListLoadState.FINISH_LOAD_MORE -> {
                    requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                }
                else -> {}
            }
        })

        viewModel.sessionList.observe(this, Observer {
            adapter.sessions = it ?: emptyList()
        })


        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setBottomView(LoadMoreView(context!!))
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setHeaderView(SinaRefreshView(context!!))

        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            .apply {
                setOnRefreshListener(object : RefreshListenerAdapter() {
                    override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                        super.onRefresh(refreshLayout)
                        refreshAll()
                    }

                    override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                        super.onLoadMore(refreshLayout)
                        viewModel.loadMoreMsgList()
                    }

                })
            }

        viewModel.newDispatch.observe(this, Observer {
            adapter.headData = adapter.headData.apply {
                dispatch = it ?: false
            }
        })

        viewModel.orderCount.observe(this, Observer {
            adapter.headData = adapter.headData.apply {
                orderCount = it ?: 0
            }
        })

        viewModel.orderContent.observe(this, Observer {

            adapter.headData = adapter.headData.apply {
                orderContent = it
            }
        })

        viewModel.newCommentCount.observe(this, Observer {
            val count = (viewModel.newLikeCount.value ?: 0) +
                    (it ?: 0)
            adapter.headData = adapter.headData.apply {
                dynamicCount = count
            }
        })

        viewModel.newLikeCount.observe(this, Observer {
            val count = (viewModel.newCommentCount.value ?: 0) +
                    (it ?: 0)
            adapter.headData = adapter.headData.apply {
                dynamicCount = count
            }
        })

        viewModel.dynamicContent.observe(this, Observer {

            adapter.headData = adapter.headData.apply {
                dynamicContent = it
            }
        })

        requireView().findViewById<ImageView>(R.id.btn_read_all)
            .setOnClickListener {
                if (viewModel.allUnreadCount.value!! == 0) {
                    Toast.makeText(activity!!,"没有未读的消息~",Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                DialogHelper.showConfirmDialog(childFragmentManager,"提示","清除所有未读消息吗？","清除","取消") {
                    viewModel.clearAllUnReadCount {
                        refreshAll()
                    }
                }
            }

        requireView().findViewById<ImageView>(R.id.btn_back)
            .setOnClickListener {
                activity?.finish()
            }

        if (showBackBtn) {
            showView(requireView().findViewById(R.id.btn_back))
            hideView(requireView().findViewById(R.id.btn_read_all))
        } else {
            showView(requireView().findViewById(R.id.btn_read_all))
            hideView(requireView().findViewById(R.id.btn_back))
        }
    }

    override fun onResume() {
        super.onResume()
        if (foreground && viewInited) refreshAll()
    }

    override fun onShow() {
        super.onShow()
        if (viewInited) refreshAll()
    }

    private fun refreshAll() {
        Log.d(TAG, "refreshAll")
        viewModel.refreshMsgList()
        viewModel.fetchMomentNewCount()
        viewModel.checkNewOrder()
        viewModel.fetchOrderCount()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!doNotDestroy) MsgListViewModel.destroyInstance()
    }
}
