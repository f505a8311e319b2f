/*
 * Shows a paged list of related users in a one-column staggered grid, with pull-to-refresh and
 * load-more. initView looks up the views in the host activity by the ids a subclass supplies and
 * builds the adapter over the fragment's own list. It then sets RelationViewModel.TYPE, gets the
 * view model and observes it: relationList replaces the list, and hashMore switches load-more on
 * or off. Pull-to-refresh stays off until the first fresh() finishes.
 */
package com.gz1918.gamecp.session

import android.content.Context
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyDelegate
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.me.UserHomeActivity
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

open class RelationFragment : BaseFragment() {

    override var layoutId: Int? = R.layout.fragment_friends
    override var TAG = "FriendsFragment"
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: TwinklingRefreshLayout? = null
    lateinit var adapter: Adapter
    /**
     * These ids default to 0 and must be overridden, or findViewById finds nothing and the views
     * stay null.
     */
    open var recyclerViewId = 0
    open var refreshLayoutId = 0
    open var relationType = ""
    open var noDataFrameLayoutId = 0
    /**
     * The adapter holds this same instance, so the observer changes the list in place instead of
     * replacing it.
     */
    private var list = ArrayList<BaseModel>()
    lateinit var viewModel: RelationViewModel

    override fun initView() {
        super.initView()
        activity?.apply {
            recyclerView = findViewById(recyclerViewId)
            refreshLayout = findViewById(refreshLayoutId)
        }
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView?.layoutManager = layoutManager
        // The `!!` throws if the fragment has no activity when initView runs.
        adapter = activity?.let { Adapter(list, it, this::onItemClick) }!!
        recyclerView?.adapter = adapter
        refreshLayout?.setBottomView(LoadMoreView(context!!))
        refreshLayout?.setHeaderView(SinaRefreshView(context!!))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                Log.d(TAG, "onRefresh")
                fresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                Log.d(TAG, "onLoadMore")
                // Both callbacks end the load-more animation.
                viewModel.loaMore({
                    refreshLayout.finishLoadmore()
                }, {
                    refreshLayout.finishLoadmore()
                })
            }
        })
        // fresh() turns refresh back on once its first request returns.
        refreshLayout?.setEnableRefresh(false)
        // This static field is shared by every fragment, so it is written before the view model is
        // fetched.
        RelationViewModel.TYPE = relationType
        viewModel = ViewModelProviders.of(this).get(RelationViewModel::class.java).apply {
            // A null value is ignored; otherwise the whole list is swapped and the adapter is
            // redrawn in full.
            relationList.observe(this@RelationFragment, Observer {
                it?.let {
                    list.clear()
                    list.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            })
            hashMore.observe(this@RelationFragment, Observer {
                it?.let {
                    refreshLayout?.setEnableLoadmore(it)
                }
            })
        }
        fresh()
    }

    /**
     * Target 1 opens the profile and 2 opens chat; any other value does nothing. uid.toLong()
     * throws if the uid is not numeric.
     */
    open fun onItemClick(user: RelationUser, target: Int, position: Int) {
        when (target) {
            1 -> {//头像
                UserHomeActivity.startActivity(context!!, user.uid.toLong())
            }
            2 -> {//聊聊天
                ChatActivity.startActivity(context!!, user.uid)
            }
        }
    }

    /**
     * It is an inner class so that it can pass the fragment's relationType to RelationDelegate.
     */
    inner class Adapter(
        private val mDatas: List<BaseModel>,
        context: Context,
        itemClickListener: (RelationUser, Int, Int) -> Unit
    ) : AbsDelegationAdapter<List<BaseModel>>() {

        init {
            items = mDatas
            delegatesManager.addDelegate(EmptyDelegate())
            delegatesManager.addDelegate(RelationDelegate(context, relationType, itemClickListener))
        }

        override fun getItemCount() = mDatas.size
    }

    /**
     * Both callbacks act the same way: after 100 ms they end the refresh animation and turn
     * refresh on.
     */
    fun fresh() {
        viewModel.fresh({
            Handler().postDelayed({
                refreshLayout?.finishRefreshing()
                refreshLayout?.setEnableRefresh(true)
            }, 100)
        }, {
            Handler().postDelayed({
                refreshLayout?.finishRefreshing()
                refreshLayout?.setEnableRefresh(true)
            }, 100)
        })
    }
}
