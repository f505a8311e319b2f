/*
 * A debug screen whose switch swaps the server host overrides used by ApiRequest and
 * WebSocketService. The companion object saves both host strings in the default shared preferences
 * and copies them into those two static fields. initOverwriteHost reads the saved values back on a
 * later launch. Flipping the switch first logs out, then waits two seconds, saves the new values
 * and kills the process, so the next start picks them up.
 */
package com.gz1918.gamecp.debug

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.net.http_api.ApiRequest
import com.gz1918.gamecp.common.net.websocket.WebSocketService
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.service.EventService

class DebugActivity : BaseActivity() {
    override var TAG: String = DebugActivity::class.java.simpleName

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, DebugActivity::class.java))
        }

        /**
         * Applies the saved hosts only when both are non-empty. If either value is null or empty,
         * both statics keep their current values; for example, an API value of "" means nothing is
         * applied.
         */
        fun initOverwriteHost() {
            // Fails with an exception if CPApplication.INSTANCE has not been set yet, so call this
            // only after the application object exists.
            val application = CPApplication.INSTANCE ?: throw NullPointerException()
            val shared = PreferenceManager.getDefaultSharedPreferences(application)
            val apiHost = shared.getString(SP_KEY_DEBUG_OVERWRITE_HOST_API, null)
            val wssHost = shared.getString(SP_KEY_DEBUG_OVERWRITE_HOST_WSS, null)
            if (!apiHost.isNullOrEmpty() && !wssHost.isNullOrEmpty()) {
                ApiRequest.overwriteHost = apiHost
                WebSocketService.overwriteHost = wssHost
            }
        }

        /**
         * commit() writes to storage synchronously, which is why the apply() lint warning is
         * suppressed. The caller kills the process right after this call, and an asynchronous
         * write could be lost.
         */
        @SuppressLint("ApplySharedPref")
        fun overwriteHost(hostApi: String?, hostWss: String?) {
            val application = CPApplication.INSTANCE ?: throw NullPointerException()
            val shared = PreferenceManager.getDefaultSharedPreferences(application)
            // Storing a null string clears the saved preference value, so turning the switch off
            // also clears what initOverwriteHost would later read.
            shared.edit().putString(SP_KEY_DEBUG_OVERWRITE_HOST_API, hostApi).commit()
            ApiRequest.overwriteHost = hostApi
            shared.edit().putString(SP_KEY_DEBUG_OVERWRITE_HOST_WSS, hostWss).commit()
            WebSocketService.overwriteHost = hostWss
        }

        private const val SP_KEY_DEBUG_OVERWRITE_HOST_API = "SP_KEY_DEBUG_OVERWRITE_HOST_API"
        private const val SP_KEY_DEBUG_OVERWRITE_HOST_WSS = "SP_KEY_DEBUG_OVERWRITE_HOST_WSS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        findViewById<TextView>(R.id.custom_action_bar_title).text = "debug"
        findViewById<ImageView>(R.id.custom_action_bar_back).setOnClickListener { finish() }

        // The switch starts checked only when an API host override is currently set.
        findViewById<Switch>(R.id.debug_release).isChecked = ApiRequest.overwriteHost != null
        findViewById<Switch>(R.id.debug_release).setOnCheckedChangeListener { buttonView, isChecked ->
            showBlockProgress("切换服务器中...")
            EventService.logout(this, false)
            // Store the new host setting, then restart the process so it takes effect
            buttonView.postDelayed({
                // Checked saves empty strings and unchecked saves nulls. Both are saved before the
                // process is killed on the next line.
                overwriteHost(
                    if (isChecked) "" else null,
                    if (isChecked) "" else null
                )
                Process.killProcess(Process.myPid())
            }, 2000)
        }
    }
}
