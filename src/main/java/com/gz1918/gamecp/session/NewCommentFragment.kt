/*
 * Shows a refreshable list of comment notices for one type string. newInstance stores the type in
 * the arguments, and onCreate reads it back. initView builds an adapter over the fragment's own
 * list and wires the refresh layout to a NewsViewModel. It then observes the view model's notices
 * and hashMore. Each notices emission replaces the list contents and redraws the rows.
 * Pull-to-refresh stays off until the first fresh() call reports back through either callback.
 */
package com.gz1918.gamecp.session

import android.content.Context
import android.os.Bundle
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
import com.gz1918.gamecp.home_page.trend.TrendDetailActivity
import com.gz1918.gamecp.me.UserHomeActivity
import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

private const val ARG_TYPE = "dataType"

/**
 * 评论列表
 */
class NewCommentFragment : BaseFragment() {

    override var layoutId: Int? = R.layout.fragment_new_comment
    override var TAG: String = "NewCommentFragment"

    /**
     * The adapter holds this same list object as its items, so the observer must change it in
     * place rather than assign a new list.
     */
    private var list = arrayListOf<BaseModel>()
    /**
     * Stays empty when the fragment was created without arguments.
     */
    private var type: String = ""
    lateinit var viewModel: NewsViewModel
    /**
     * This is looked up from the view on every access, so it is null before the view exists or
     * after it is destroyed. Calls made through ?. then do nothing.
     */
    private val recyclerView: RecyclerView?
        get() {
            return view?.findViewById(R.id.comment_recyclerView)
        }

    private val refreshLayout: TwinklingRefreshLayout?
        get() {
            return view?.findViewById(R.id.comment_refreshLayout)
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString(ARG_TYPE)
        }
    }

    override fun initView() {
        super.initView()

        // A one-column staggered grid acts as a plain vertical list. GAP_HANDLING_NONE stops rows
        // from being moved around to fill gaps.
        val layoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView?.layoutManager = layoutManager
        val adapter = activity?.let {
            // Click code 1 opens the moment detail for moment_id, and 2 opens the sender's home
            // page by uid. Any other code is ignored.
            Adapter(list, it){ message, click, position ->
                when (click) {
                    1 -> TrendDetailActivity.startActivity(context!!, message.moment_id)
                    2 -> UserHomeActivity.startActivity(context!!, message.user_info.uid.toLong())
                }
            }
        }!!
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
                // Both callbacks end the load-more animation, so it stops whether the load
                // succeeds or fails.
                viewModel.loaMore({
                    refreshLayout.finishLoadmore()
                }, {
                    refreshLayout.finishLoadmore()
                })
            }
        })

        // Refresh is re-enabled only inside fresh()'s callbacks, so a pull cannot start before the
        // first load finishes.
        refreshLayout?.setEnableRefresh(false)

        // This writes a value on RelationViewModel itself, not on an instance, so every other user
        // of RelationViewModel sees the change.
        RelationViewModel.TYPE = RelationViewModel.FRIEND_TYPE
        viewModel = ViewModelProviders.of(this).get(NewsViewModel::class.java)
        // The type must be copied before the fresh() call at the end of this method.
        viewModel.type = type
        viewModel.notices.observe(this, Observer {
            // Null emissions are ignored, and a non-null one replaces every row.
            it?.apply {
                list.clear()
                list.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })

        viewModel.hashMore.observe(this, Observer {
            // A null value leaves load-more as it was.
            it?.let {
                refreshLayout?.setEnableLoadmore(it)
            }
        })
        fresh()
    }

    fun fresh() {
        viewModel.fresh({
            // Handler() is bound to the calling thread's looper. The 100 ms delay runs before the
            // header animation is finished.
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
     * As an inner class, this adapter passes the fragment's current type to NewCommentDelegate.
     * EmptyDelegate is registered first.
     */
    inner class Adapter(private val mDatas: List<BaseModel>, context: Context, itemClickListener: (message: MessageInfo, click: Int, position: Int) -> Unit) :
        AbsDelegationAdapter<List<BaseModel>>() {
        override fun getItemCount(): Int = mDatas.size

        init {
            items = mDatas
            delegatesManager.addDelegate(EmptyDelegate())
            delegatesManager.addDelegate(NewCommentDelegate(context, type, itemClickListener))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String) =
            NewCommentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TYPE, type)
                }
            }
    }
}
