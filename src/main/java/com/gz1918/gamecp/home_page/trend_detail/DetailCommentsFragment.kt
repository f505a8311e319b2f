/*
 * Shows up to two comment previews and a total-count prompt in a view that passes taps to an
 * optional callback. A caller pushes a list and a total through setData into a LiveData, and the
 * observer set up in onCreateView fills the previews and writes the count text. setData works
 * whether it is called before or after the view is created.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.gz1918.gamecp.common.FragmentCallback
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.databinding.FragmentDetailCommentsBinding
import com.gz1918.gamecp.home_page.comments.MomentComment
import com.orhanobut.logger.Logger

/**
* 动态的评论
* */
class DetailCommentsFragment : BaseFragment() {
    override var TAG: String = "DetailCommentsFragment"

    private val comments = MutableLiveData<List<MomentComment>>()
    /**
     * Total shown in the prompt, which can exceed the list size: two previews with allCount 15
     * read 查看15条评论.
     */
    private var allCount = 0
    private lateinit var dataBinding: FragmentDetailCommentsBinding
    var clickCallback: FragmentCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mBinding = FragmentDetailCommentsBinding.inflate(inflater, container, false)
        mBinding.setLifecycleOwner(this)
        mBinding.run {
            // The observer is registered with the view lifecycle as owner, so a value set before the
            // view exists is delivered once it does.
            comments.observe(this@DetailCommentsFragment.viewLifecycleOwner, Observer {
                if (it != null) {
                    // Only the first two entries are shown. With five entries both previews fill
                    // and the rest are ignored. With one entry the second preview is hidden.
                    if (it.size > 0) {
                        mBinding.comment1.visibility = View.VISIBLE
                        mBinding.comment1.text = it[0].comment_content
                        if (it.size > 1) {
                            mBinding.comment2.visibility = View.VISIBLE
                            mBinding.comment2.text = it[1].comment_content
                        } else {
                            mBinding.comment2.visibility = View.GONE
                        }

                        mBinding.commentTips.text = "查看" + allCount + "条评论"
                    } else {
                        assert(false)
                    }
                }
            })
        }
        dataBinding = mBinding
        return dataBinding.root.apply {
            // The whole root view is the click target, and taps do nothing while clickCallback is
            // null.
            setOnClickListener {
                clickCallback?.onFragmentClick(this@DetailCommentsFragment)
            }
        }
    }

    fun setData(comments: List<MomentComment>, allCommentsCount: Int) {
        Logger.d("set data $comments")
        // the observer reads allCount as soon as the value is set
        allCount = allCommentsCount
        this.comments.value = comments
    }
}
