/*
 * Shows the user's services in a list and opens a management screen when an entry is tapped.
 * ServiceViewModel publishes `gameServiceList`, and the observer copies it into the shared `list`
 * that the inner Adapter wraps. Status toggles from rows go to `viewModel.updateStatus`.
 * Pull-to-refresh calls `fetchList` and load-more calls `loadMore`, and each stops the layout's
 * animation 100 ms after the view model reports back. Pull-to-refresh starts disabled and is
 * switched on only once the first fetch has completed, whether it succeeded or failed.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyDelegate
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class ServiceListActivity : BaseActivity() {

    override var TAG = "AboutActivity"

    private lateinit var viewModel: ServiceViewModel

    /**
     * The adapter is given this same instance. The observer refills it in place, so reassigning
     * the field would leave the adapter showing a stale list.
     */
    private var list = arrayListOf<BaseModel>()

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ServiceListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_list)
        findViewById<View>(R.id.custom_action_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.custom_action_bar_title)
                .setText("我的服务")
        val context = this
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Both lambdas read `viewModel` only when a row is used, which is after `viewModel` is
        // assigned below. A null `product_id` is passed on as an empty string.
        val adapter = Adapter(
                list,
                { item, status -> viewModel.updateStatus(item, status) },
                { data, _, _ ->
                    ServiceManageActivity.start(
                            this,
                            data.product_id ?: "",
                            data.product_name
                    )
                })
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // A null emission is ignored. A non-null one replaces the whole list, and
        // `notifyDataSetChanged` then redraws every row.
        viewModel = ViewModelProviders.of(this).get(ServiceViewModel::class.java).apply {
            gameServiceList.observe(this@ServiceListActivity, Observer {
                if (it != null) {
                    list.clear()
                    list.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            })
        }

        //Refresh layout
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setBottomView(LoadMoreView(context))
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setHeaderView(SinaRefreshView(context))
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                fetchList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                loadMore()
            }
        })
        // Keeps the user from pulling while the initial load runs. The callbacks in `fetchList`
        // turn this back on.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
        fetchList()
    }

    private fun fetchList() {
        // The success and failure callbacks are identical. Either way, after 100 ms the refresh
        // animation ends and pull-to-refresh is enabled, so a failed load does not leave the
        // layout stuck.
        viewModel.refreshList(null,
                {
                    Handler().postDelayed({
                        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
                    }, 100)
                },
                {
                    Handler().postDelayed({
                        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
                    }, 100)
                })

    }

    private fun loadMore() {
        // The same lambda serves as both the success and the failure callback, so the load-more
        // footer is dismissed after 100 ms in either case.
        val finish: () -> Unit = {
            Handler().postDelayed({
                findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
            }, 100)
        }
        viewModel.loadMoreList(null, finish, finish)
    }

    /**
     * The adapter's `items` and the private `data` both point at the activity's `list`. Because
     * the observer changes that list in place, the adapter sees new contents without being
     * rebuilt. `EmptyDelegate` and `UserProductDelegate` are registered to render the rows.
     */
    inner class Adapter(data: List<BaseModel>,
                        onStatusChange: (GameSeivice, Boolean) -> Unit,
                        itemClickListener: (GameSeivice, Int, Int) -> Unit)
        : AbsDelegationAdapter<List<BaseModel>>() {

        /**
         * Kept so that `getItemCount` reports the current size of the shared list.
         */
        private val data: List<BaseModel>
        override fun getItemCount(): Int {
            return data.size
        }

        init {
            this.data = data
            items = this.data
            delegatesManager.addDelegate(EmptyDelegate())
            delegatesManager.addDelegate(UserProductDelegate(onStatusChange, itemClickListener))
        }
    }
}
