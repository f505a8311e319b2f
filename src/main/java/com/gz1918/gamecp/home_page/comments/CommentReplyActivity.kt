/*
 * Shows the replies of one comment from the shared MomentCommentsViewModel and lets the user post
 * replies through a bottom emoji input bar. The view model's current_comment LiveData drives both
 * the title count and the list adapter. Tapping a reply stores its author's uid in willReplayUid,
 * which the send handler passes to postReply and then clears. The bar is shown on resume and
 * hidden on pause.
 */
package com.gz1918.gamecp.home_page.comments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.RecyclerViewItemCallback
import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.isViewVisible
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.EmojiEditTextBar

class CommentReplyActivity: BaseActivity() {
    override var TAG = "CommentReplyActivity"
    val bottomInput: EmojiEditTextBar by lazy { findViewById<EmojiEditTextBar>(R.id.bottom_chat_input) }
    val backBtn: ImageView by lazy { findViewById<ImageView>(R.id.back_btn) }
    val navTitle: TextView by lazy { findViewById<TextView>(R.id.nav_title) }
    lateinit var comment: MomentComment
    var ReplyedName = ""
    /**
     * Uid of the reply author the next send targets; null posts with no target uid.
     */
    var willReplayUid: String? = null

    companion object {
        const val MOMENT_COMMENT_KEY = "MOMENT_COMMENT_KEY"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_reply)
        // Tapping a reply targets its author: the hint becomes 回复 plus the nick, and the panel
        // opens.
        val adapter = CommentReplyAdapter(this, object : RecyclerViewItemCallback<CommentReply> {
            override fun onItemClick(itemSelected: View, item: CommentReply) {
                ReplyedName = item.reply_user_info.nick
                willReplayUid = item.reply_user_info.uid
                bottomInput.setEditHint("回复$ReplyedName")
                bottomInput.showPanel()
            }
        })
        findViewById<RecyclerView>(R.id.replies_recyclerview).apply {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(this@CommentReplyActivity)
        }
        setupUI(adapter)
    }

    private fun setupUI(adapter: CommentReplyAdapter) {
        // The double bang throws if the view model singleton has not been created before this
        // screen starts.
        val viewModel = MomentCommentsViewModel.INSTANCE!!
        viewModel.current_comment.observe(this, Observer { comment ->
            Log.d(TAG, "comment------------$comment")
            // A null comment leaves the title and list as they were.
            if (comment == null) return@Observer
            // A missing reply list counts as zero, so the title reads 共0条回复.
            navTitle.text = "共${comment.comment_reply?.size?:0}条回复"
            adapter.setComment(comment)
        })
        backBtn.setOnClickListener {
            finish()
        }
        initChat()
    }

    private fun initChat() {
        showView(bottomInput)
        bottomInput.listener = object : EmojiEditTextBar.Listener {
            override fun onSendButtonClick(content: String): Boolean {
                val viewModel = MomentCommentsViewModel.INSTANCE!!
                viewModel.postReply(content, willReplayUid)
                // Cleared after each send, so the next message has no target unless another reply
                // is tapped.
                willReplayUid= null
                bottomInput.setEditHint("")
                return true
            }

            override fun onHidden() {
                // Closing the panel also drops the pending target and its hint.
                willReplayUid= null
                bottomInput.setEditHint("")
            }

        }
    }

    override fun onBackPressed() {
        // Back first closes an open panel; only a press with the panel already hidden leaves the
        // screen.
        if (bottomInput.isHiddenPanel()) super.onBackPressed() else {
            bottomInput.hidePanel()
        }
    }

    override fun onResume() {
        super.onResume()
        showView(bottomInput)
    }

    override fun onPause() {
        super.onPause()
        // The panel is closed before the bar is hidden so it is not left open while paused;
        // onResume shows the bar again.
        if (isViewVisible(bottomInput)) {
            bottomInput.hidePanel()
            hideView(bottomInput)
        }
    }
}
