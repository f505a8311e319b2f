/*
 * Shows the gem income screen, with balance figures at the top and a paged list of income records
 * below. A pull-to-refresh layout drives the paging: refresh empties the adapter's list and
 * reloads it, and load-more appends. Both call fetchIncomeItems, which uses the current list size
 * as the offset. The summary totals are fetched separately through the account service on every
 * resume.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.coinsFormat
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.service.ServiceFactory
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.activity_income.*

class IncomeActivity : BaseActivity() {
    private lateinit var adapter: IncomeAdapter
    override var TAG: String = "IncomeActivity"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income)
        
        back.setOnClickListener { finish() }
        
        refreshLayout.setBottomView(LoadMoreView(this))
        refreshLayout.setHeaderView(SinaRefreshView(this))
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Clearing the list before fetching makes the offset zero, so the first page is
                // requested again.
                adapter.incomeList.clear()
                adapter.notifyDataSetChanged()
                fetchIncomeItems()
            }
    
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                fetchIncomeItems()
            }
        })
        refreshLayout.startRefresh()
        
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = IncomeAdapter(this)
        recycler_view.adapter = adapter
    }
    
    // Paging is by count of items already held, so 20 loaded rows send offset 20. The returned
    // user_bill entries are appended to the adapter.
    private fun fetchIncomeItems() {
        ApiRequest()
            .path("/api2/finance/income/detail")
            .addParam("currency", CURRENTCY_GEM)
            .addParam("offset", adapter.incomeList.size)
            .get(ApiRequest.Parameters(IncomeListResponce::class.java, desc = "获取订单收入列表",
                onFailed = {
                    refreshLayout.finishRefreshing()
                    refreshLayout.finishLoadmore()
                }),
                {
                    // One request serves both refresh and load-more, so both indicators are
                    // stopped here and in onFailed, whichever one started the request.
                    refreshLayout.finishRefreshing()
                    refreshLayout.finishLoadmore()
                    // A null user_bill adds no rows, but the adapter is still notified.
                    if (it.user_bill != null) {
                        adapter.incomeList.addAll(it.user_bill)
                    }
                    adapter.notifyDataSetChanged()
                })
    }
    
    override fun onResume() {
        super.onResume()
        // This runs on each resume, so the figures are requested again whenever the screen returns
        // to the foreground.
        ServiceFactory.accountService.fetchIncome {
            income.text = it.gem.coinsFormat()
            total_income.text = if (it.total_gem > 0) "+" + it.total_gem.coinsFormat() else it.total_gem.coinsFormat()
            // The withdrawn amount is total earned minus current balance. With total_gem 500 and
            // gem 300, the text is "-" followed by the formatted 200; a result of zero or less
            // gets no sign.
            total_withdraw.text = if (it.total_gem - it.gem > 0) "-" + (it.total_gem - it.gem).coinsFormat() else (it.total_gem - it.gem).coinsFormat()
        }
    }
    
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, IncomeActivity::class.java))
        }
    }
}
