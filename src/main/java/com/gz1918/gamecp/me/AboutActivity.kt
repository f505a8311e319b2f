/*
 * Shows an About screen with a fixed title, a back button that closes it, and the app version
 * filled into a string resource. A long press on the logo copies the current user's uid to the
 * clipboard. Other code opens it through the companion startActivity.
 */
package com.gz1918.gamecp.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.service.ServiceFactory

class AboutActivity : BaseActivity() {
    override var TAG = "AboutActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_me_about)
        findViewById<TextView>(R.id.custom_action_bar_title).text = "印印"
        findViewById<ImageView>(R.id.custom_action_bar_back).setOnClickListener {
            finish()
        }
        val versionString = resources.getString(R.string.app_version)
        // The app_version resource is used as a format pattern, and the version literal written
        // here is its single argument.
        findViewById<TextView>(R.id.version_textview).text = String.format(versionString, "1.7.390")

        findViewById<SimpleDraweeView>(R.id.logo).setOnLongClickListener {  // 长按复制user id
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // getMyUid may return null, and the safe call then passes null as the clip text
            // instead of a number.
            val clip = ClipData.newPlainText("uid", ServiceFactory.accountService.getMyUid()?.toString())
            clipboard.setPrimaryClip(clip)
            // Returning true marks the long press as consumed.
            true
        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }
}
