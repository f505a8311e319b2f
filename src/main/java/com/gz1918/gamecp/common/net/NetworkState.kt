/*
 * Tracks network connectivity and turns platform callbacks into app-wide events. listen registers
 * a ConnectivityManager callback for a default NetworkRequest, and each call registers another
 * one. Availability and loss update the shared connected flag and, through the two private
 * handlers, post reconnect or disconnect events via EventService. On API level 23, listen may
 * first open the write-settings screen.
 */
package com.gz1918.gamecp.common.net

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.service.EventService

/**
 * 检测网络连接状态
 *
 */
object NetworkState {

    private const val TAG = "NetworkState"

    /**
     * Null until the first callback, so the first onAvailable records connectivity without posting
     * a reconnect event.
     */
    var connected: Boolean? = null

    //动态权限
    private fun permission(context: Context) {
        // Checks only on API level 23 exactly; the intent needs FLAG_ACTIVITY_NEW_TASK because the
        // context may not be an Activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                //若未授予权限则请求权限
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + context.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * 监听网络状态变化
     * 申请权限 android.permission.WRITE_SETTINGS
     *
     */
    fun listen(context: Context) {
        permission(context)
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)!!.requestNetwork(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    Log.i(TAG, "network available")
                    // A reconnect event fires only after a loss set connected to false: null to
                    // true posts nothing, false to true posts one event.
                    if ((connected != null) && (connected == false))
                        onNetworkReconnected()
                    connected = true
                }

                override fun onLost(network: Network?) {
                    Log.i(TAG, "network lost")
                    onNetworkDisconnected()
                }

                override fun onUnavailable() {
                    Log.i(TAG, "network unavailable")
                    onNetworkDisconnected()
                }
            })
    }

    //网络断开
    private fun onNetworkDisconnected() {
        connected = false
        EventService.networkDisconnect()
    }

    //网络重连
    private fun onNetworkReconnected() {
        Log.d(TAG, "reconnected")
        connected = true
        EventService.networkReconnect()
    }
}
