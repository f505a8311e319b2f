/*
 * Shows a message alert settings screen with two switches, sound and vibration, and keeps each
 * choice as a boolean in the app's default shared preferences. The companion readers use the same
 * keys, so other code can check the settings without opening this screen. Both readers report
 * enabled when nothing has been saved or the application instance is null. Toggling a switch
 * writes at once with apply, which saves in the background.
 */
package com.gz1918.gamecp.me

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_me_setting_message_alert.*

class SettingMessageAlertActivity : BaseActivity() {
    override var TAG: String = SettingMessageAlertActivity::class.java.simpleName

    companion object {
        private const val SP_KEY_MESSAGE_ALERT_VOICE_ENABLED = "SP_KEY_MESSAGE_ALERT_VOICE_ENABLED"
        private const val SP_KEY_MESSAGE_ALERT_VIBRATION_ENABLED = "SP_KEY_MESSAGE_ALERT_VIBRATION_ENABLED"
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingMessageAlertActivity::class.java))
        }

        fun isVoiceOpen(): Boolean {
            val app = CPApplication.INSTANCE
            if (app != null) {
                return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SP_KEY_MESSAGE_ALERT_VOICE_ENABLED, true)
            } else {
                return true
            }
        }

        fun isVibrationOpen(): Boolean {
            val app = CPApplication.INSTANCE
            if (app != null) {
                return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SP_KEY_MESSAGE_ALERT_VIBRATION_ENABLED, true)
            } else {
                return true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_me_setting_message_alert)
        custom_action_bar_title.text = "消息提醒设置"
        custom_action_bar_back.setOnClickListener {
            finish()
        }

        // This is the same default preferences file the companion readers open, so the writes
        // below are what they return later.
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The saved state is restored before the listener is attached, so setting it here does not
        // write it back.
        setting_voice.isChecked = isVoiceOpen()
        setting_voice.setOnCheckedChangeListener {compoundButton, enable ->
            sp.edit().putBoolean(SP_KEY_MESSAGE_ALERT_VOICE_ENABLED, enable).apply()

        }

        setting_vibration.isChecked = isVibrationOpen()
        // Works like the voice switch, but under its own key.
        setting_vibration.setOnCheckedChangeListener {compoundButton, enable ->
            sp.edit().putBoolean(SP_KEY_MESSAGE_ALERT_VIBRATION_ENABLED, enable).apply()
        }


    }
}
