/*
 * Shows a pull-to-refresh, load-more list of orders whose data comes from the OrderViewModel a
 * subclass supplies. initView links the refresh and load-more gestures to that view model and
 * binds an OrdersAdapter that shares it. It then observes ordersLiveData: each list goes to the
 * adapter, and the fragment switches between the list and an empty-state frame. On each switch it
 * re-points the refresh layout at the visible view so pulling still works. The subclass must set
 * viewModel by the time initView runs, and the final startRefresh call triggers the first load.
 */
package com.gz1918.gamecp.order

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.service.product.Order
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

abstract class OrdersFragment : BaseFragment(), OrdersInterface {
    override var layoutId: Int? = R.layout.fragment_orders

    private lateinit var adapter: OrdersAdapter

    // True while the empty-state frame is shown instead of the order list
    private var noDataMode = false

    override fun initView() {
        super.initView()

        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setBottomView(LoadMoreView(requireContext()))
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setHeaderView(SinaRefreshView(requireContext()))
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Passing finishRefreshing as the callback keeps the header spinner running until
                // the view model reports that the refresh is done.
                viewModel.refreshApplyOrders { refreshLayout?.finishRefreshing() }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The load-more footer is likewise closed only from the fetchMoreApplyOrders
                // callback.
                viewModel.fetchMoreApplyOrders { refreshLayout?.finishLoadmore() }
            }
        })

        val context = requireActivity()
        adapter = OrdersAdapter(context)
        // The adapter gets the same view model, so row actions act on the same order data this
        // fragment observes.
        adapter.viewModel = viewModel
        requireView().findViewById<RecyclerView>(R.id.order_recyclerview).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.order_recyclerview).layoutManager = LinearLayoutManager(context)
        // The fragment itself is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.ordersLiveData.observe(this, Observer { orders ->
            orders?.let {
                // The adapter gets the list even when it is empty, so old rows do not remain
                // behind the empty-state frame.
                adapter.orders = orders
                if (orders.isEmpty()) {
                    // Views change only when the mode flips, since noDataMode starts false and the
                    // list starts visible; repeated empty lists do nothing.
                    if (!noDataMode) {
                        noDataMode = true
                        requireView().findViewById<RecyclerView>(R.id.order_recyclerview).visibility = View.GONE
                        requireView().findViewById<View>(R.id.no_data_frame).visibility = View.VISIBLE
                        // The refresh layout now drags the empty frame, so the user can still pull
                        // to reload from the empty state.
                        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setTargetView(requireView().findViewById<View>(R.id.no_data_frame))
                    }
                } else {
                    if (noDataMode) {
                        noDataMode = false
                        requireView().findViewById<RecyclerView>(R.id.order_recyclerview).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.no_data_frame).visibility = View.GONE
                        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setTargetView(requireView().findViewById<RecyclerView>(R.id.order_recyclerview))
                    }
                }
            }
        })

        root!!.findViewById<TextView>(R.id.tipsText).text = getString(R.string.no_data_tip)

        // This fires onRefresh above, so the first page loads through refreshApplyOrders.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }
}
