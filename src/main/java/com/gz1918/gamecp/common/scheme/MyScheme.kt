/*
 * Routes app-scheme URLs to activities, using the first path segment as the intent action. A URL
 * can be stored in pendingScheme and dispatched later by processPendingScheme. Network URLs are
 * skipped, and a foreign scheme or host throws and is only logged.
 */
package com.gz1918.gamecp.common.scheme

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.order.OrderDetailActivity
import com.gz1918.gamecp.order.OrdersActivity

internal object MyScheme {
  private const val SCHEME = "gz1918"
  private const val HOST = "gamecp"
  var pendingScheme: String? = null

  fun processPendingScheme(context: Context) {
    pendingScheme?.let {
      if (it.isNotEmpty()) {
        go(context, it)
      }
    }
    // Cleared even when the value was empty, so a pending URL is handled once.
    pendingScheme = null
  }

  /**
   * Returns null only when the URI has no path; otherwise Unit, even after a logged failure.
   */
  fun go(context: Context, url: String): Unit? {
    try {
      Log.i("MyScheme", url)
      if (URLUtil.isNetworkUrl(url)) {
        return Unit
      }
      val uri = Uri.parse(url)
      if (uri.scheme != SCHEME) {
        throw Exception()
      }
      if (uri.host != HOST) {
        throw Exception()
      }
      val path = uri.path ?: return null
      // The system chat path is redirected to the private chat with id 101.
      if (path == "/chat/system") {
        go(context, Uri.parse("gz1918://gamecp/chat/private?id=101"))
      } else if (path.startsWith("/order/detail")) {
        // 订单页的消息，特殊处理。
        val topActivity = BaseActivity.getTopActivity()
        // Outside the order screens, the order center is started first, so the detail screen opens
        // on top of it.
        if (topActivity !is OrdersActivity && topActivity !is OrderDetailActivity) {
          go(context, Uri.parse("gz1918://gamecp/order/center"))
        }
        go(context, uri)
      } else {
        go(context, uri)
      }
    } catch (e: Exception) {
      Log.e("MyScheme", e)
    }
    return Unit
  }

  private fun go(context: Context, uri: Uri) {
    val intent = Intent()
    intent.data = uri
    // For "/order/center", splitting on "/" gives "", "order", "center", so the action is "order";
    // a path with no second segment throws and the public go logs it.
    intent.action =
      uri.path?.split("/")?.get(1)
        ?: throw NullPointerException()
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
  }
}
