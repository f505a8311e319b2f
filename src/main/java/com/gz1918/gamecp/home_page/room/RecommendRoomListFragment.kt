/*
 * Shows recommended rooms in a pull-to-refresh list with a banner slider as the list header. Room
 * data comes from a RoomListViewModel shared with the parent fragment, and banners come from this
 * fragment's own BannerViewModel. initView builds the adapter over the fragment's own list, wires
 * the refresh callbacks and observers, then starts the first load through fresh. Each update from
 * the view model refills that same list in place before the adapter is notified.
 */
package com.gz1918.gamecp.home_page.room

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.daimajia.slider.library.SliderLayout
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyDelegate
import com.gz1918.gamecp.home_page.BannerViewModel
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class RecommendRoomListFragment : BaseFragment() {
    override var layoutId: Int? = R.layout.fragment_room_list_recommend
    override var TAG: String = "RecommendRoomListFragment"

    private lateinit var viewModel: RoomListViewModel
    private lateinit var bannerViewModel: BannerViewModel
    private lateinit var sliderLayout: SliderLayout

    /**
     * Looked up again on each access; requireView throws if the view is not created yet or has
     * been destroyed.
     */
    private val recyclerView: SwipeRecyclerView?
        get() = requireView().findViewById(R.id.room_recyclerView)
    /**
     * Depends on root from BaseFragment, so this is null whenever root is null.
     */
    val refreshLayout: TwinklingRefreshLayout?
        get() = root?.findViewById(R.id.room_refreshLayout)

    /**
     * The adapter is given this same instance, so clearing and refilling it here is what the
     * adapter displays.
     */
    private var list = ArrayList<BaseModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bannerViewModel = ViewModelProviders.of(this).get(BannerViewModel::class.java)
        // Scoped to the parent fragment so the room list is shared with it; this throws if the
        // fragment is not nested in another fragment.
        viewModel = ViewModelProviders.of(parentFragment!!).get(RoomListViewModel::class.java)
    }


    override fun initView() {
        super.initView()
        val manager = LinearLayoutManager(context)
        recyclerView?.layoutManager = manager
        // The adapter needs the hosting activity, so a detached fragment fails here with a
        // NullPointerException.
        val adapter: RecommendAdapter =
            activity?.let {
                RecommendAdapter(
                    list,
                    it
                ) {
                    viewModel.enterRoom(activity!!, it)
                }
            } ?: throw NullPointerException()
        recyclerView?.adapter = adapter
        // The banner view is inflated as a list header, and sliderLayout must be assigned before
        // the banner observer below can run.
        val view = LayoutInflater.from(recyclerView!!.context).inflate(R.layout.banner_layout, recyclerView, false)
        sliderLayout = view.findViewById(R.id.slider)
        recyclerView?.addHeaderView(view)

        refreshLayout?.let { refreshLayout ->
            refreshLayout.setTargetView(recyclerView)
            refreshLayout.setBottomView(LoadMoreView(requireContext()))
            refreshLayout.setHeaderView(SinaRefreshView(requireContext()))
            refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                    fresh()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                    // Both the success and the failure callback stop the load-more indicator, so
                    // it never stays spinning.
                    viewModel.loaMoreRecommendRooms({
                        refreshLayout.finishLoadmore()
                    }, {
                        refreshLayout.finishLoadmore()
                    })
                }
            })
            // Pull-to-refresh stays disabled until the first fresh call finishes and turns it back
            // on.
            refreshLayout.setEnableRefresh(false)
        }

        // Observing before fetchBanner lets the result reach setupBanner whenever it arrives.
        bannerViewModel.banners.observe(this, Observer {
            BannerViewModel.setupBanner(requireContext(), it, sliderLayout)
        })
        bannerViewModel.fetchBanner(BannerViewModel.DISPLAY_ROOM_LIST)

        adapter.let {
            viewModel.recommendRoomList.observe(this,
                Observer<List<BaseModel>?> {
                    // A null update is ignored, so the previously shown rooms stay on screen.
                    it?.let {
                        list.clear()
                        list.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                })
        }
        fresh()
    }

    fun fresh() {
        // Success and failure are handled the same way: after 100 ms the refresh header is closed
        // and refreshing is re-enabled.
        viewModel.freshRecommendRooms(onSuccess = {
            Handler().postDelayed({
                refreshLayout?.finishRefreshing()
                refreshLayout?.setEnableRefresh(true)
            }, 100)
        },
        onFailed = {
                Handler().postDelayed({
                    refreshLayout?.finishRefreshing()
                    refreshLayout?.setEnableRefresh(true)
                }, 100)
        })
    }

    /**
     * An inner class, so it holds a reference to the fragment; context is accepted but not used
     * here.
     */
    inner class RecommendAdapter(private val data: List<BaseModel>,
                                 context: Context,
                                 itemClickListener: (Room)->Unit
    ): AbsDelegationAdapter<List<BaseModel>>() {
        init {
            setItems(data)
            delegatesManager.apply {
                // EmptyDelegate is registered before the room delegate, so it is checked first for
                // each item.
                addDelegate(EmptyDelegate())
                addDelegate(RecommendRoomListAdapterDelegate(itemClickListener))
            }
        }
        /**
         * Counts the same backing list that the observer refills.
         */
        override fun getItemCount(): Int = data.size
    }
}
