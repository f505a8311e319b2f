/*
 * Event carrying a Context and a restart flag for logging out.
 */
package com.gz1918.gamecp.common.event

import android.content.Context

class LogoutEvent(val context: Context, val restart: Boolean)
