/*
 * Full-screen activity that shows a message list by placing a MsgListFragment into its layout
 * container. Callers open it through the companion start method. onCreate then builds the fragment
 * and calls its onShow right after committing the transaction.
 */
package com.gz1918.gamecp.session

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.ComponentUtil
import com.gz1918.gamecp.home_page.MsgListFragment

class MsgListActivity: BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MsgListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override var TAG: String = MsgListActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentUtil.addSystemUi(this.window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        setContentView(R.layout.activity_msg_list)
        val msgListFragment = MsgListFragment.newInstance(true, true)
        // replace removes any fragment already in msg_list_fragment, and commit schedules the
        // change rather than running it at once.
        supportFragmentManager.beginTransaction().replace(R.id.msg_list_fragment, msgListFragment).commit()
        msgListFragment.onShow()
    }
}
