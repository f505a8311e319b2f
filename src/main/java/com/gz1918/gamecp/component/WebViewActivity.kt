/*
 * Shows one page in a WebView under a title bar, reading the URL and title from the intent extras
 * that the companion's startActivity sets. Link navigation is kept inside the activity through a
 * custom WebViewClient, and the back view simply finishes the activity.
 */
package com.gz1918.gamecp.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.scheme.MyScheme
import com.gz1918.gamecp.common.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {
    companion object {
        const val URL_USER_PRIVACY = "http://www.app-policy.example/privacypolicy.html"

        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        fun startActivity(context: Context, url: String, title: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE, title)
            // Contexts other than BaseActivity, such as the application context, get
            // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from
            // outside an activity.
            if (context !is BaseActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override var TAG: String = "WebViewActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webview.webViewClient = object : WebViewClient() {
            // Web links stay in the view; any other scheme goes to the app's scheme handler.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request becomes the string "null", which isNetworkUrl rejects.
                val url = request?.url.toString()
                if (view != null) {
                    if (URLUtil.isNetworkUrl(url)) {
                        view.loadUrl(url)
                    } else {
                        MyScheme.go(view.context, url)
                    }
                }
                // Returning true stops the WebView from loading the URL itself. The loadUrl above
                // does the loading instead, and nothing loads when view is null.
                return true
            }
        }
        titleView.text = intent.getStringExtra(EXTRA_TITLE)
        webview.loadUrl(intent.getStringExtra(EXTRA_URL))
        back.setOnClickListener { finish() }
    }
}
