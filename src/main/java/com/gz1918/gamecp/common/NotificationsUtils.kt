package com.gz1918.gamecp.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.gz1918.gamecp.R
import com.gz1918.gamecp.component.DialogHelper

object NotificationsUtils {
    private const val TAG = "NotificationsUtils"
    private const val CHANNEL_ID = "gamecp_base"
    private const val CHANNEL_NAME = "常规通知"

    /**
     * Creates the channel every notification of the app is posted on; a no-op before Android 8.
     */
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * An ongoing notification whose tap brings the app's task back to the front.
     */
    fun createBaseNotification(context: Context, title: String, content: String): Notification {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(true)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        return builder.build()
    }

    /**
     * When the user has turned the app's notifications off, asks whether to open the app's
     * settings page to turn them on.
     */
    fun showNofityIfNeeded(activity: FragmentActivity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return
        }
        Log.i(TAG, "notifications are disabled")
        DialogHelper.showConfirmDialog(
            activity.supportFragmentManager,
            "提示",
            "通知已关闭，开启后才能及时收到消息",
            confirmText = "去开启"
        ) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
            activity.startActivity(intent)
        }
    }
}
