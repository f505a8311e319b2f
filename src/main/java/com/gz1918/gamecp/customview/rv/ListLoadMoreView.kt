/*
 * Footer that SwipeRecyclerView drives through its LoadMoreView callbacks, switching between a
 * spinner and a tip text. It stays hidden until the first callback, and onLoadFinish hides it
 * again when the loaded page is empty.
 */
package com.gz1918.gamecp.customview.rv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.gz1918.gamecp.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class ListLoadMoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), SwipeRecyclerView.LoadMoreView {

    private val loadingView: ProgressBar
    private val tipsView: TextView

    init {
        View.inflate(context, R.layout.list_load_more, this)
        loadingView = findViewById(R.id.load_more_bar)
        tipsView = findViewById(R.id.load_more_tips)

        // Hidden until a load starts, so a list that never pages shows no footer.
        visibility = View.GONE
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener?) {
        onLoading()
        // The loading state is shown before the listener is called, so the spinner is visible
        // while the request runs.
        loadMoreListener?.onLoadMore()
    }

    override fun onLoading() {
        visibility = View.VISIBLE

        loadingView.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the footer's height steady when the spinner and the
        // text swap places.
        tipsView.visibility = View.INVISIBLE
        tipsView.text = "加载中..."
    }

    override fun onLoadError(errorCode: Int, errorMessage: String?) {
        visibility = View.VISIBLE

        loadingView.visibility = View.INVISIBLE
        tipsView.visibility = View.VISIBLE
        // A null message falls back to the generic failure text.
        tipsView.text = errorMessage ?: "加载失败"
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        visibility = if (dataEmpty) View.GONE else View.VISIBLE

        loadingView.visibility = View.INVISIBLE
        tipsView.visibility = View.VISIBLE
        if (!hasMore) {
            tipsView.text = "没有更多了"
        } else {
            tipsView.text = "加载成功"
        }
    }
}
