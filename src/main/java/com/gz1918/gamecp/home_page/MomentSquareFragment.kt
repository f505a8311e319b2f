/*
 * Runs the moments tab: initView puts a TrendAdapter into a two-column staggered grid, connects
 * pull-to-refresh and load-more of the TwinklingRefreshLayout to TrendViewModel, and passes
 * BannerViewModel's banners to the slider. The rows come only from the moments LiveData. The
 * callbacks of freshTrends and fetchMoreTrends only end the header or footer animation. Both view
 * models are created in onCreate, so they exist before initView observes them. initView starts the
 * first load itself, and pull-to-refresh is turned on only when that load calls back.
 */
package com.gz1918.gamecp.home_page

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.daimajia.slider.library.SliderLayout
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.Moment
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.gz1918.gamecp.home_page.trend.TrendAdapter
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.home_page.trend.TrendViewModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * Home tab 1: the moments banner above a two-column feed of moments.
 */
class MomentSquareFragment : BaseFragment() {
    override var TAG: String = "MomentSquareFragment"
    override var layoutId: Int? = R.layout.fragment_moment_square

    private lateinit var viewModel: TrendViewModel
    private lateinit var bannerViewModel: BannerViewModel

    /**
     * Looked up on each access through requireView, which throws when the fragment has no view;
     * refreshLayout goes through the nullable root instead and yields null.
     */
    private val recyclerView: RecyclerView?
        get() = requireView().findViewById(R.id.moment_recycler_view)
    private val refreshLayout: TwinklingRefreshLayout?
        get() = root?.findViewById(R.id.moment_refresh_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes both models to this fragment, so they outlive
        // configuration changes and are cleared with the fragment.
        viewModel = ViewModelProviders.of(this).get(TrendViewModel::class.java)
        bannerViewModel = ViewModelProviders.of(this).get(BannerViewModel::class.java)
    }

    override fun initView() {
        super.initView()
        // Top padding equal to the status bar height keeps the banner below the status bar; toInt
        // drops any fraction of the height.
        root?.setPadding(0, ComponentUtil.statusBarHeight.toInt(), 0, 0)

        val adapter = TrendAdapter()
        adapter.setOnItemClickListener(object : TrendAdapter.OnItemClickListener {
            override fun onItemClick(view: View, current: Moment, target: Int, position: Int) {
                // Values of target other than 1 and 3 fall through and do nothing.
                when (target) {
                    // like icon
                    1 -> viewModel.praiseFromIndex(current) {
                        // The callback redraws only the tapped row, not the whole grid.
                        adapter.notifyItemChanged(position)
                    }
                    // the card itself
                    3 -> TrendDetailActivity.startActivity(requireContext(), current)
                }
            }
        })
        recyclerView?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView?.adapter = adapter

        refreshLayout?.let { refreshLayout ->
            refreshLayout.setBottomView(LoadMoreView(requireContext()))
            refreshLayout.setHeaderView(SinaRefreshView(requireContext()))
            refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                    fresh()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                    // Each of the three callbacks passed here does the same thing, ending the
                    // load-more footer; new rows reach the adapter only through the moments
                    // observer.
                    viewModel.fetchMoreTrends({
                        refreshLayout.finishLoadmore()
                    }, {
                        refreshLayout.finishLoadmore()
                    }, {
                        refreshLayout.finishLoadmore()
                    })
                }
            })
            // Pull-to-refresh stays off until the first load ends.
            refreshLayout.setEnableRefresh(false)
        }

        // A like made on the detail page changes one row in place; the next list emission then
        // redraws only that row.
        viewModel.likePosition.observe(this, Observer {
            it?.let { adapter.currentPosition = it }
        })
        viewModel.moments.observe(this, Observer {
            // A null list emission is skipped, so the rows already shown stay.
            it?.let { adapter.setTrends(it) }
        })

        // Looked up once here and captured by the banner observer below.
        val sliderLayout = requireView().findViewById<SliderLayout>(R.id.slider)
        bannerViewModel.banners.observe(this, Observer {
            BannerViewModel.setupBanner(requireContext(), it, sliderLayout)
        })
        bannerViewModel.fetchBanner(BannerViewModel.DISPLAY_MOMENTS)

        // Starts the first load; its callbacks turn on the pull-to-refresh that was disabled
        // above.
        fresh()
    }

    /**
     * Used by both the first load and pull-to-refresh. Both callbacks given to freshTrends end the
     * header animation and enable refresh the same way. The safe calls skip both steps when root
     * is null.
     */
    private fun fresh() {
        viewModel.freshTrends({
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableRefresh(true)
        }, {
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableRefresh(true)
        })
    }
}
