/*
 * Shows a screen with two switches for dispatch settings and stores each toggle in the app's
 * default shared preferences. The companion reads the same keys for other code. It falls back to
 * receiving in room on and mute off when nothing is stored or no application instance exists.
 */
package com.gz1918.gamecp.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.ui.BaseActivity

class DispatchSettingActivity:BaseActivity(){
    override var TAG=DispatchSettingActivity::class.java.simpleName

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DispatchSettingActivity::class.java))
        }

        private const val SP_KEY_DISPATCH_RECEIVE_IN_ROOM = "SP_KEY_DISPATCH_RECEIVE_IN_ROOM"
        private const val SP_KEY_DISPATCH_MUTE = "SP_KEY_DISPATCH_MUTE"

        /**
         * Defaults to true both when the key is missing and when CPApplication.INSTANCE is null.
         */
        fun isReceiveInRoom() = CPApplication.INSTANCE?.let {
            PreferenceManager.getDefaultSharedPreferences(it).getBoolean(SP_KEY_DISPATCH_RECEIVE_IN_ROOM, true)
        } ?: true

        fun isMute() = CPApplication.INSTANCE?.let {
            PreferenceManager.getDefaultSharedPreferences(it).getBoolean(SP_KEY_DISPATCH_MUTE, false)
        } ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispatch_setting)
        findViewById<TextView>(R.id.custom_action_bar_title).text = "派单设置"
        findViewById<ImageView>(R.id.custom_action_bar_back).setOnClickListener {
            finish()
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        findViewById<Switch>(R.id.setting_receive_in_room).isChecked = isReceiveInRoom()
        // apply updates the preference in memory at once and writes it to disk in the background.
        findViewById<Switch>(R.id.setting_receive_in_room).setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean(SP_KEY_DISPATCH_RECEIVE_IN_ROOM, isChecked).apply()
        }

        findViewById<Switch>(R.id.setting_mute).isChecked = isMute()
        findViewById<Switch>(R.id.setting_mute).setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean(SP_KEY_DISPATCH_MUTE, isChecked).apply()
        }
    }
}
