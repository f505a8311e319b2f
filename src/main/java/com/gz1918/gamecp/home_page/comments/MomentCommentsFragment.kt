/*
 * Hosts the moment comments board, inflating its layout and holding an optional callback, a lazily
 * built text input bar and the id of the comment being replied to.
 */
package com.gz1918.gamecp.home_page.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.common.ui.TextInputBarFragment

class MomentCommentsFragment : BaseFragment(){
    override var TAG = "MomentCommentsFragment"

    var callback: CommentBoardCallback? = null

    /**
     * Created on first access and then reused for this fragment's lifetime.
     */
    val inputBarFragment by lazy {
        TextInputBarFragment()
    }

    var willReplyCommentId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_moment_comments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dereferences the shared view model instance with !!, so this throws if INSTANCE is still
        // null when the view is created.
        MomentCommentsViewModel.INSTANCE!!
    }


}
