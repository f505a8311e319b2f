/*
 * Shows the user's charm balance and a paged list of charm bill entries. A pull-down refresh
 * clears the adapter's list and fetches again, so the request starts at offset 0. Load-more
 * fetches with the current list size as the offset and appends what comes back. When a request
 * finishes, both the refresh and load-more indicators stop on either callback path. Each time the
 * screen resumes, onResume fetches the balance totals separately from the account service.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.service.ServiceFactory
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class CharmActivity : BaseActivity() {
    override var TAG = "IncomeActivity"

    /**
     * Created in onCreate. Its incomeList is both the data shown and the source of the paging
     * offset.
     */
    private lateinit var adapter: CharmAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_charm)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setBottomView(LoadMoreView(this))
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setHeaderView(SinaRefreshView(this))
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Clearing before the fetch resets the offset sent by fetchIncomeItems to 0, so
                // the first page replaces the old rows instead of being appended.
                adapter.incomeList.clear()
                adapter.notifyDataSetChanged()
                fetchIncomeItems()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // No clearing here, so the request continues from the rows already loaded.
                fetchIncomeItems()
            }
        })
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()

        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        adapter = CharmAdapter(this)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun fetchIncomeItems() {
        // The offset equals the number of rows held. With 20 rows loaded, the next request asks
        // for entries from 20 onward.
        ApiRequest()
                .path("/api2/finance/income/detail")
                .addParam("currency", CURRENTCY_CHARM)
                .addParam("offset", adapter.incomeList.size)
                .get(ApiRequest.Parameters(IncomeListResponce::class.java,
                        false, "获取礼物收入列表", null, {
                    // The callback passed inside Parameters also stops both indicators, so neither
                    // spinner is left running on that path.
                    findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                }), { response ->
                    findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                    findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    // A null user_bill appends nothing, but the list is still redrawn below.
                    response.user_bill?.let {
                        adapter.incomeList.addAll(it)
                    }
                    adapter.notifyDataSetChanged()
                })
    }

    override fun onResume() {
        super.onResume()
        // total_withdraw is derived as total_charm minus charm. For total_charm 500 and charm 320,
        // the screen shows "320", "+500" and "-180". A difference of 0 shows "0" with no sign.
        ServiceFactory.accountService.fetchIncome(success = {
            findViewById<TextView>(R.id.income).text = it.charm.toString()
            findViewById<TextView>(R.id.total_income).text = if (it.total_charm > 0)
                "+" + it.total_charm.toString() else it.total_charm.toString()
            findViewById<TextView>(R.id.total_withdraw).text = if (it.total_charm - it.charm > 0)
                "-" + (it.total_charm - it.charm).toString() else (it.total_charm - it.charm).toString()
        })
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, CharmActivity::class.java)
            context.startActivity(intent)
        }
    }
}
