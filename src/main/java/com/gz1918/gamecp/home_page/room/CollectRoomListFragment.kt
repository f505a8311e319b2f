/*
 * Shows the rooms in a RoomListViewModel's collectRoomList inside a TwinklingRefreshLayout. The
 * view model is scoped to the parent fragment. initView builds the adapter over the shared list
 * and wires pull-down and load-more to the view model. It then observes collectRoomList, copying
 * each non-null emission into list, and starts the first fresh. EmptyModel entries show a button
 * that sets tabIndex to 1, and room clicks go to enterRoom.
 */
package com.gz1918.gamecp.home_page.room

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.common.ui.BaseModel
import com.gz1918.gamecp.common.ui.EmptyModel
import com.gz1918.gamecp.home_page.trend.LoadMoreView
import com.gz1918.gamecp.home_page.trend.SinaRefreshView
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class CollectRoomListFragment : BaseFragment() {
    override var TAG: String = "CollectRoomListFragment"
    override var layoutId: Int? = R.layout.fragment_room_list_collect

    /**
     * Uses view!!, so it may only be read while the fragment's view exists, as it does during
     * initView.
     */
    private val recyclerView get() = view!!.findViewById<SwipeRecyclerView>(R.id.room_recyclerView)
    internal val refreshLayout get() = root?.findViewById<TwinklingRefreshLayout>(R.id.room_refreshLayout)

    /**
     * The same list instance is passed to CollectAdapter, so whatever is copied in here is what
     * the adapter shows after notifyDataSetChanged.
     */
    private var list = arrayListOf<BaseModel>()

    private lateinit var viewModel: RoomListViewModel

    override fun initView() {
        super.initView()
        val manager = LinearLayoutManager(context)
        recyclerView?.layoutManager = manager
        val adapter = activity?.run {
            // viewModel is read only when the click fires, which is after it is assigned below;
            // reading it here directly would hit an uninitialized lateinit.
            val click = { _: View -> viewModel.tabIndex.value = 1 }
            CollectAdapter(list, this, click) {
                viewModel.enterRoom(activity!!, it)
            }
        }!!

        recyclerView?.adapter = adapter
        refreshLayout?.setTargetView(recyclerView)
        refreshLayout?.setBottomView(LoadMoreView(requireContext()))
        refreshLayout?.setHeaderView(SinaRefreshView(requireContext()))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                fresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                viewModel.loaMoreCollectRooms({ refreshLayout.finishLoadmore() }, {
                    refreshLayout.finishLoadmore()
                })
            }
        })
        // Pull-down stays disabled until a fresh() callback re-enables it after 100 ms.
        refreshLayout?.setEnableRefresh(false)

        viewModel = parentFragment?.let {
            ViewModelProviders.of(it).get(RoomListViewModel::class.java)
        } ?: throw NullPointerException()
        // Each emission replaces the whole list; a null value leaves the current items on screen.
        viewModel.collectRoomList.observe(this, Observer {
            if (it != null) {
                list.clear()
                list.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })
        fresh()
    }

    /**
     * Both callbacks do the same thing: after 100 ms they stop the refresh animation and enable
     * pull-down, so the spinner ends whichever callback runs.
     */
    fun fresh() {
        viewModel.freshCollectRooms({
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

    /**
     * Renders an EmptyModel as the empty-collection layout, whose button forwards its clicks to
     * click.
     */
    inner class EmptyDelegate(private val click: (v: View) -> Unit)
        : AdapterDelegate<List<BaseModel>>() {
        inner class VH(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty_collect, parent, false)
        )

        override fun isForViewType(items: List<BaseModel>, position: Int) =
            items[position] is EmptyModel


        override fun onBindViewHolder(
            items: List<BaseModel>,
            position: Int,
            holder: RecyclerView.ViewHolder,
            payloads: MutableList<Any>
        ) {
            holder.itemView.findViewById<View>(R.id.room_collect_empty_btn).setOnClickListener {
                click(it)
            }
        }
    }

    inner class CollectAdapter(
        data: List<BaseModel>, context: Context,
        emptyClick: (v: View) -> Unit,
        itemClickListener: (item: Room) -> Unit
    ) : AbsDelegationAdapter<List<BaseModel>>() {
        /**
         * Same object as the fragment's list, so getItemCount always reports its current size.
         */
        private val data: List<BaseModel>

        init {
            this.data = data
            setItems(this.data)
            // EmptyDelegate claims EmptyModel positions; RecommendRoomListAdapterDelegate gets
            // itemClickListener for room clicks.
            delegatesManager.addDelegate(EmptyDelegate(emptyClick))
            delegatesManager.addDelegate(RecommendRoomListAdapterDelegate(itemClickListener))
        }

        override fun getItemCount() = data.size
    }
}
