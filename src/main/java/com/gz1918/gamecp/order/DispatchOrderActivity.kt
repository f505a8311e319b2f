/*
 * Shows the dispatch order centre: a pull-to-refresh list backed by one DispatchOrderViewModel,
 * whose dispatchLiveData feeds a DispatchAdapter. Pulling down calls refreshDispatchOrders and
 * pulling up calls fetchMoreDispatchOrders, and each stops its spinner in the completion callback.
 * On every non-empty update, the first order's send_order_id is passed to
 * MsgListViewModel.shared.clearNewOrder. The action bar's back icon closes the screen and the
 * extra icon opens DispatchSettingActivity.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.session.MsgListViewModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class DispatchOrderActivity: BaseActivity() {

    override var TAG = "DispatchOrderActivity"

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DispatchOrderActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispatch_order)
        findViewById<TextView>(R.id.custom_action_bar_title).text = "派单中心"
        findViewById<ImageView>(R.id.custom_action_bar_back).setOnClickListener {
            finish()
        }
        setCustomBarMoreIcon(R.drawable.ico_dispatch_setting) {
            DispatchSettingActivity.start(this)
        }
        // A single model serves the refresh listener, the adapter's join checks and the observer,
        // and it is created anew on each onCreate.
        val model = DispatchOrderViewModel()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setBottomView(LoadMoreView(getApplicationContext()!!))
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setHeaderView(SinaRefreshView(getApplicationContext()!!))
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                model.refreshDispatchOrders {
                    refreshLayout?.finishRefreshing()
                }
            }
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                model.fetchMoreDispatchOrders {
                    refreshLayout?.finishLoadmore()
                }
            }
        })
        val adapter = DispatchAdapter(this)
        // This is set before the adapter is attached, so no row can be tapped while the lateinit
        // viewModel is unset.
        adapter.viewModel = model
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        model.dispatchLiveData.observe(this, Observer {
            if (it != null) {
                adapter.orders = it
                if (!it.isEmpty()) {
                    // Only index 0 is used, so which order counts as the newest depends on the
                    // sequence the model delivers.
                    MsgListViewModel.shared.clearNewOrder(it[0].send_order_id)
                }
            }
        })
        // This runs last, after the listener and observer exist, so the first load both fills the
        // list and stops the spinner.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }
}
