/*
 * Shows one user's moments in a single-column list and hides the list and its title when there are
 * none. The uid arrives through the fragment arguments set by newInstance and is read in onCreate.
 * It is passed to the view model's fetch in initView once the observer is attached.
 */
package com.gz1918.gamecp.me

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment

private const val KEY_UID = "KEY_UID"

open class MomentsFragment : BaseFragment() {
  /**
   * Stays 0 if the fragment was created without arguments.
   */
  private var uid: Long = 0L

  lateinit var viewModel: UserHomeViewModel

  override var layoutId: Int? = R.layout.fragment_home_moments

  override var TAG: String = "MomentsFragment"

  /**
   * Looked up through the host activity's views, so these are null when the fragment is not
   * attached.
   */
  private val recyclerView by lazy { this.activity?.findViewById<RecyclerView>(R.id.moment_recyclerView) }
  private val titleText by lazy { this.activity?.findViewById<TextView>(R.id.moment_text) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      uid = it.getLong(KEY_UID)
    }
  }

  override fun initView() {
    super.initView()
    val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
    layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
    recyclerView?.layoutManager = layoutManager
    val adapter = UserMomentAdapter(context!!)
    recyclerView?.adapter = adapter

    // Scoped to this fragment, so the moments data lasts only as long as the fragment does.
    viewModel = ViewModelProviders.of(this@MomentsFragment)[UserHomeViewModel::class.java]
    viewModel.moments.observe(this@MomentsFragment, Observer {
      // Null and empty lists both hide the title and the list together.
      if (it.isNullOrEmpty()) {
        titleText?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
      } else {
        titleText?.visibility = View.VISIBLE
        recyclerView?.visibility = View.VISIBLE
      }
    })
    // Called after observe so the observer is already in place when the result arrives.
    viewModel.fetchMoments(uid)


  }

  companion object {
    @JvmStatic
    fun newInstance(uid: Long) =
      MomentsFragment().apply {
        arguments = Bundle().apply {
          putLong(KEY_UID, uid)
        }
      }
  }
}
