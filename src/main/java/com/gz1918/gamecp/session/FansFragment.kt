/*
 * Fans list: supplies RelationFragment with the fans layout, view ids and relation type, and maps
 * item click targets to follow, unfollow or opening a profile.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.R
import com.gz1918.gamecp.me.UserHomeActivity

class FansFragment : RelationFragment() {
    override var TAG = "FansFragment"
    override var recyclerViewId = R.id.fansRecyclerView
    override var relationType = RelationViewModel.FANS_TYPE
    override var refreshLayoutId = R.id.fansRefreshLayout
    override var layoutId: Int? = R.layout.fragment_fans

    /**
     * Target 3 follows, 4 or 5 unfollows, 1 opens the user's home page; any other value is
     * ignored. context!! throws if the fragment is detached.
     */
    override fun onItemClick(user: RelationUser, target: Int, position: Int) {
        when (target) {
            3 -> {
                viewModel.follow(user)
            }
            4, 5 -> {
                viewModel.unfollow(user)
            }
            1 -> {
                UserHomeActivity.startActivity(context!!, user.uid.toLong())
            }
        }
    }
}
