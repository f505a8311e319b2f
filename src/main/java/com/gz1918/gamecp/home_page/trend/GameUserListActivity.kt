/*
 * Shows a list of game users in a single-column staggered grid, fed by the gameUsers LiveData of
 * GameUserViewModel, with the title picked from the GAME_TYPE intent extra. Pull-to-refresh and
 * automatic load-more run the view model's freshData or loaMoreData on the IO dispatcher, then
 * close the matching indicator on the main thread. A filter overlay, made of the dialog view and a
 * shade view, is opened by the filtrate button and closed by tapping the shade or by the
 * fragment's submit callback. The view model must be set on the binding before startRefresh runs,
 * because the refresh handlers read it through the binding.
 */
package com.gz1918.gamecp.home_page.trend

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.databinding.ActivityGameUserListBinding
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GameUserListActivity : BaseActivity(), GameUserFilterFragment.OnFragmentInteractionListener {

    companion object {
        const val GAME_TYPE = "GAME_TYPE"
        const val GAME_WZRY = "GAME_WZRY"
        const val GAME_CJZC = "GAME_CJZC"
    }

    override var TAG = "GameUserListActivity"

    private var dataBinding:ActivityGameUserListBinding? = null
    /**
     * Created once per activity; the same instance is passed to displayFragment and receives the
     * forwarded selectedSex calls.
     */
    private val gameUserFilterFragment = GameUserFilterFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or a value other than the two known keys, leaves the activity's default
        // title.
        intent.getStringExtra(GAME_TYPE)?.let {
            when (it) {
                GAME_WZRY -> title = "王者荣耀"
                GAME_CJZC -> title = "刺激战场"
            }
        }
        displayFragment(gameUserFilterFragment,R.id.filterFragment)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_game_user_list)
        dataBinding?.run {
            online.setOnClickListener {
                Log.e(TAG,"online clicked")
            }
            nearby.setOnClickListener {
                Log.e(TAG,"nearby clicked")
            }
            filtrate.setOnClickListener {
                Log.e(TAG,"nearby clicked")
                showDialog()
            }
            shadeView.setOnClickListener{
                Log.e(TAG,"shadeView clicked")
                hideDialog()
            }
            dialog.setOnClickListener(NoOpClickListener )
            // A span count of 1 makes the staggered grid lay items out as a plain vertical list,
            // and GAP_HANDLING_NONE stops it from moving items to fill gaps.
            val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            recyclerView.layoutManager = layoutManager

            val adapter = GameUserAdapter(this@GameUserListActivity)
            recyclerView.adapter = adapter

            refreshLayout.run {
                // Lets the layout start onLoadMore without a manual pull at the bottom.
                setAutoLoadMore(true)
                setBottomView(LoadMoreView(this@GameUserListActivity))
                setHeaderView(SinaRefreshView(this@GameUserListActivity))
                setOnRefreshListener(object : RefreshListenerAdapter() {
                    override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                        Log.d(TAG, "onRefresh")
                        GlobalScope.launch(Dispatchers.IO) {
                            // The view model is read through the binding when the coroutine runs;
                            // if it is null, isSuccess is null and counts as not successful.
                            val isSuccess = dataBinding?.viewModel?.freshData()
                            // Switches back to the main dispatcher because finishing the refresh
                            // touches views.
                            GlobalScope.launch(Dispatchers.Main) {
                                if (isSuccess == true) {

                                } else {

                                }
                                //结束刷新,要在ui线程进行
                                Handler().postDelayed({
                                    // The one-second delay keeps the header visible for at least
                                    // that long after the data returns.
                                    refreshLayout.finishRefreshing()
                                }, 1000)
                            }
                        }
                    }

                    override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                        Log.d(TAG, "onLoadMore")
                        GlobalScope.launch(Dispatchers.IO) {
                            val isSuccess = dataBinding?.viewModel?.loaMoreData()
                            GlobalScope.launch(Dispatchers.Main) {
                                if (isSuccess == true) {

                                } else {

                                }
                                // Unlike refresh, the footer is closed at once, with no delay.
                                refreshLayout.finishLoadmore()
                            }
                        }
                    }
                })
            }
            // Scoped to this activity, so the same view model, and its list, is returned across
            // configuration changes.
            val viewModel = ViewModelProviders.of(this@GameUserListActivity).get(GameUserViewModel::class.java)
            // The observer follows the activity's lifecycle; null list values are ignored.
            viewModel.gameUsers.observe(this@GameUserListActivity, Observer {
                Log.e(TAG, "list change")
                it?.let {
                    adapter.setTrends(it)
                }
            })
            // Must come before startRefresh, so the onRefresh it triggers finds a view model on
            // the binding.
            this.viewModel = viewModel
            refreshLayout.startRefresh()
        }
    }

    /**
     * Called by the filter fragment when its submit button is pressed; it only closes the overlay.
     */
    override fun onBtnSubmit() {
        Log.e(TAG,"onBtnSubmit")
        hideDialog()
    }

    fun selectedSex(v:View)
    {
        gameUserFilterFragment.selectedSex(v)
    }

    private fun hideDialog() {
        dataBinding.run {
            val animation = AnimationUtils.loadAnimation(this@GameUserListActivity, R.anim.dialog_top_out)
            // The exit animation starts and the view is set to GONE right after, in the same call.
            findViewById<LinearLayout>(R.id.dialog).startAnimation(animation)
            findViewById<LinearLayout>(R.id.dialog).visibility = View.GONE
            findViewById<View>(R.id.shadeView).visibility = View.GONE
        }
    }

    private fun showDialog() {
        dataBinding.run {
            // Returning early when the overlay is already visible stops the entry animation from
            // replaying on repeated taps.
            if (findViewById<LinearLayout>(R.id.dialog).visibility == View.VISIBLE)
                return
            val animation = AnimationUtils.loadAnimation(this@GameUserListActivity, R.anim.dialog_top_in)
            findViewById<LinearLayout>(R.id.dialog).startAnimation(animation)
            findViewById<LinearLayout>(R.id.dialog).visibility = View.VISIBLE
            findViewById<View>(R.id.shadeView).visibility = View.VISIBLE
        }
    }
}
