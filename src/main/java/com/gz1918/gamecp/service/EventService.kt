/*
 * Broadcasts app-wide state changes on the default EventBus. Network and websocket changes are
 * handed to postMainExecute, while background and foreground events are posted directly on the
 * caller's thread. Logout takes two steps: ClearBeforeLogoutEvent first, then LogoutEvent 100 ms
 * later.
 */
package com.gz1918.gamecp.service

import android.content.Context

import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.event.AppBackgroundEvent
import com.gz1918.gamecp.common.event.AppForegroundEvent
import com.gz1918.gamecp.common.event.ClearBeforeLogoutEvent
import com.gz1918.gamecp.common.event.LogoutEvent
import com.gz1918.gamecp.common.event.NetworkDisconnectEvent
import com.gz1918.gamecp.common.event.NetworkReconnectEvent
import com.gz1918.gamecp.common.event.WebsockDisconnectEvent
import com.gz1918.gamecp.common.event.WebsockReconnectEvent
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.postMainExecute

import org.greenrobot.eventbus.EventBus

object EventService {
  /**
   * The default context uses CPApplication.INSTANCE with !!, so it throws if that is still null.
   * LogoutEvent is posted 100 ms after ClearBeforeLogoutEvent and carries the restart flag
   * through.
   */
  fun logout(context: Context = CPApplication.INSTANCE!!, restart: Boolean = true) {
    EventBus.getDefault().post(ClearBeforeLogoutEvent())
    postDelayMainExecute(100L) {
      EventBus.getDefault().post(LogoutEvent(context, restart))
    }
  }

  fun networkDisconnect() {
    postMainExecute {
      EventBus.getDefault().post(NetworkDisconnectEvent())
    }
  }
  fun networkReconnect() {
    postMainExecute {
      EventBus.getDefault().post(NetworkReconnectEvent())
    }
  }
  fun websockDisconnect() {
    postMainExecute {
      EventBus.getDefault().post(WebsockDisconnectEvent())
    }
  }
  fun websockReconnect() {
    postMainExecute {
      EventBus.getDefault().post(WebsockReconnectEvent())
    }
  }

  /**
   * These bypass postMainExecute, so subscribers see the event before this call returns, on
   * whatever thread called it.
   */
  fun appChangeToBackground() {
    // 立即执行
    EventBus.getDefault().post(AppBackgroundEvent())
  }

  fun appChangeToForeground() {
    // 立即执行
    EventBus.getDefault().post(AppForegroundEvent())
  }
}
