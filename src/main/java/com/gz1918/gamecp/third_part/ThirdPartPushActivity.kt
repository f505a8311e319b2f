/*
 * Handles a tapped push notification through Umeng's click activity. The body extra is parsed into
 * a UMessage, and its scheme extra is forwarded to MainSchemeActivity.launch. If anything in that
 * step throws, the loading screen is restarted instead. Either way the activity finishes once
 * onMessage is done.
 */
package com.gz1918.gamecp.third_part

import android.content.Intent
import android.os.Bundle
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.login.LoadingActivity
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class ThirdPartPushActivity : UmengNotifyClickActivity()
{
    companion object
    {
        private val TAG: String = ThirdPartPushActivity::class.java.name
    }

    override fun onCreate(bundle: Bundle?)
    {
        super.onCreate(bundle)
        setContentView(R.layout.activity_loading)
    }

    override fun onMessage(intent: Intent)
    {
        super.onMessage(intent)

        Log.i(TAG, intent.extras?.toString() ?: "")

        val body = intent.getStringExtra("body")
        Log.i(TAG, body)

        try
        {
            val msg = UMessage(JSONObject(body))

            // A message without a scheme extra yields null, which launch ignores, so nothing
            // further opens.
            MainSchemeActivity.launch(this, msg.extra?.get("scheme"))
        }
        catch (ex: Exception)
        {
            // Any failure here, such as a malformed JSON body, falls back to the loading screen.
            Log.e(TAG, "process body error: $ex")
            LoadingActivity.restartLoadingActivity(this)
        }

        finish()
    }

    override fun onDestroy()
    {
        super.onDestroy()
    }
}
