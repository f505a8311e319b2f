/*
 * Sets up the dynamic-message screen: a custom action bar whose back icon finishes the activity,
 * and a ViewPager backed by a fixed fragment list. Each onCreate also resets the shared
 * new-comment and new-like counters on MsgListViewModel.shared.
 */
package com.gz1918.gamecp.session

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity

class DynamicMsgActivity : BaseActivity() {
    override var TAG = DynamicMsgActivity::class.java.simpleName

    /**
     * Built once per activity instance; the adapter below reads positions and count straight from
     * this list, so adding a page here is enough to show it.
     */
    private val fragments = listOf(NewCommentFragment.newInstance("NEW_COMMENT_LIKE"))

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DynamicMsgActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dynamic_msg)

        val titleTv: TextView = findViewById(R.id.custom_action_bar_title)
        titleTv.text = "动态消息"

        val backIv: ImageView = findViewById(R.id.custom_action_bar_back)
        backIv.setOnClickListener { finish() }

        val viewPager = findViewById<ViewPager>(R.id.dynamic_msg_vp)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int = fragments.size
        }

        // Runs on every onCreate, including recreation after a configuration change, so both
        // counters are zeroed again each time.
        val shared = MsgListViewModel.shared
        shared.clearNewCommentCount()
        shared.clearNewLikeCount()
    }
}
