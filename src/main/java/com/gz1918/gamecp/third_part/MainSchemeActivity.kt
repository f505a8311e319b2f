/*
 * Receives an intent carrying a URI, passes the URI to the scheme router, and then closes itself.
 * If no activity is on top, the URI is parked in MyScheme.pendingScheme and the loading screen is
 * restarted. Otherwise the URI is dispatched right away. The companion launch builds the implicit
 * VIEW intent that other code, such as the push handler, uses to forward a scheme.
 */
package com.gz1918.gamecp.third_part

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.objectString
import com.gz1918.gamecp.common.scheme.MyScheme
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.login.LoadingActivity

class MainSchemeActivity: BaseActivity()
{
    override var TAG = "MainSchemeActivity"

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_scheme)

        Log.i(TAG, objectString(getIntent()))

        showBlockProgress()

        val intent = getIntent()
        // A missing data URI becomes the empty string, which the else-if below treats as nothing
        // to route.
        val inScheme = intent.data?.toString() ?: ""

        if (getTopActivity() == null) // first open app by this way
        {
            MyScheme.pendingScheme = inScheme
            LoadingActivity.restartLoadingActivity(this)
        }
        else if (inScheme.isNotEmpty())
        {
            MyScheme.go(this, inScheme)
        }

        // finish runs on every path, including an empty scheme while the app is running, so this
        // activity never stays on screen.
        finish()
    }

    companion object
    {
        fun launch(context: Context, uriString: String?)
        {
            // Null or empty input starts nothing, so callers can pass an optional extra straight
            // through.
            if (uriString.isNullOrEmpty())
            {
                return
            }

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(uriString)
            // NEW_TASK lets a non-activity context start this intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
