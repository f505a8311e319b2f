/*
 * Following list: gives RelationFragment the following layout, view ids and relation type, and
 * routes click targets to view-model follow or unfollow calls or to the user's home page.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.R
import com.gz1918.gamecp.me.UserHomeActivity

/**
 * 关注关系的Fragment
 */
class FollowingFragment : RelationFragment() {

    override var TAG = "FollowingFragment"
    override var recyclerViewId = R.id.followingRecyclerView
    override var relationType = RelationViewModel.FOLLOWING_TYPE
    override var refreshLayoutId = R.id.followingRefreshLayout
    override var layoutId: Int? = R.layout.fragment_following

    /**
     * Same target codes as FansFragment: 3 follows, 4 and 5 unfollow, 1 opens the profile.
     * Unlisted targets do nothing, and context!! throws when detached.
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
