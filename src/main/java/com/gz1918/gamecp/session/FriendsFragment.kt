/*
 * Friends list: only passes layout, view ids and relation type to RelationFragment, adding no
 * click handling of its own.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.R

class FriendsFragment : RelationFragment() {
    override var TAG = "FriendsFragment"
    override var recyclerViewId = R.id.friendRecyclerView
    override var relationType = RelationViewModel.FRIEND_TYPE
    override var refreshLayoutId = R.id.friendRefreshLayout
    override var layoutId: Int? = R.layout.fragment_friends
}
