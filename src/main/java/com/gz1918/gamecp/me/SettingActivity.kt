/*
 * Shows the settings screen and wires its views to actions. Back closes the screen, the title
 * opens the debug panel through SettingDebugClickListener, and the other entries log out, open
 * About, or open notification settings.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.setNonQuickClickListener
import com.gz1918.gamecp.service.EventService

class SettingActivity : BaseActivity() {
    override var TAG = "SettingActivity"

    companion object {
        /**
         * Uses a plain intent with no extras, so any Context can start it.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every view id looked up below must exist in this layout, since the findViewById results
        // are used without null checks.
        setContentView(R.layout.activity_me_setting)

        findViewById<TextView>(R.id.custom_action_bar_title).let {
            it.text = "设置"
            // Tapping the title is the way into the debug panel.
            it.setOnClickListener(SettingDebugClickListener(this))
        }

        findViewById<ImageView>(R.id.custom_action_bar_back).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Closes only this activity and returns nothing to the caller.
                    finish()
                }
            })
        }

        //退出登录
        findViewById<TextView>(R.id.login_out).apply {
            // Logout goes through setNonQuickClickListener instead of a plain listener, unlike the
            // other entries.
            this.setNonQuickClickListener {
                EventService.logout(this@SettingActivity)
            }
        }

        //关于
        findViewById<TextView>(R.id.about).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AboutActivity.startActivity(this@SettingActivity)
                }
            })
        }

        //通知
        findViewById<TextView>(R.id.notification).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SettingMessageAlertActivity.start(this@SettingActivity)
                }
            })
        }
    }
}
