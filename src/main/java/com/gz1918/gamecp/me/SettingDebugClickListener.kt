/*
 * Opens the debug panel from the settings screen each time the attached view is clicked.
 */
package com.gz1918.gamecp.me

import android.view.View

import com.gz1918.gamecp.debug.DebugActivity

/**
 * 点击时打开调试面板
 **/
internal class SettingDebugClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        DebugActivity.start(activity)
    }

}
