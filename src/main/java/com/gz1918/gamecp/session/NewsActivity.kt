/*
 * Shows a notices screen whose title and content fragment are chosen from the NEW_TYPE intent
 * extra. Likes and comments share NewCommentFragment, built with the type string, while fans get
 * NewFansFragment, and the back icon finishes the activity.
 */
package com.gz1918.gamecp.session

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity

class NewsActivity : BaseActivity() {
    override var TAG = "RelationActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        val currentTitle = findViewById<TextView>(R.id.title)
        currentTitle.apply {
            // A missing extra, or one matching none of the three branches, leaves the title
            // unchanged and shows no fragment. NEW_COMMENT_LIKE is one such value.
            when (intent.getStringExtra(NEW_TYPE)) {
                NEW_LIKE -> {
                    text = NEW_LIKE_NAME
                    displayFragment(NewCommentFragment.newInstance(NEW_LIKE), R.id.content)
                }
                NEW_COMMENT -> {
                    text = NEW_COMMENT_NAME
                    displayFragment(NewCommentFragment.newInstance(NEW_COMMENT), R.id.content)
                }
                NEW_FANS -> {
                    text = NEW_FANS_NAME
                    displayFragment(NewFansFragment(), R.id.content)
                }
            }

        }


    }

    companion object {
        const val NEW_TYPE = "NEW_TYPE"
        const val NEW_FANS_NAME = "新的玩伴"
        const val NEW_COMMENT_NAME = "给我评论"
        const val NEW_LIKE_NAME = "给我点赞"
        const val NEW_LIKE = "NEW_LIKE"
        const val NEW_FANS = "NEW_FANS"
        const val NEW_COMMENT = "NEW_COMMENT"
        /**
         * Not handled in onCreate's when; NewsViewModel reads it to pick the endpoint and filters.
         */
        const val NEW_COMMENT_LIKE = "NEW_COMMENT_LIKE"
    }
}
