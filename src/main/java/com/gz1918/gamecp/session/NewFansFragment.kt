/*
 * Sets up RelationFragment for the new-fans list by supplying its layout, view ids and relation
 * type, and turns row click codes into actions.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.R
import com.gz1918.gamecp.me.UserHomeActivity

/**
 * 新增粉丝列表
 */
class NewFansFragment : RelationFragment() {

    override var layoutId: Int? = R.layout.fragment_fans
    override var TAG: String = "NewFansFragment"
    override var recyclerViewId: Int = R.id.fansRecyclerView
    override var refreshLayoutId: Int = R.id.fansRefreshLayout
    override var relationType: String = RelationViewModel.NEW_FANS_TYPE
    /**
     * Code 1 opens the user's home page, 3 follows the user, and both 4 and 5 unfollow. Any other
     * code does nothing.
     */
    override fun onItemClick(user: RelationUser, click: Int, position: Int) {
        when (click) {
            1 -> UserHomeActivity.startActivity(context!!, user.uid.toLong())
            3 -> viewModel.follow(user)
            4 -> viewModel.unfollow(user)
            5 -> viewModel.unfollow(user)
        }
    }
}
