/*
 * Gives activities a one-shot overlay permission check. The callback is stored first, then
 * answered at once if overlays are already allowed. Otherwise a confirm dialog runs: cancelling
 * answers false, and confirming opens the system settings, with the answer given in onStart when
 * the user comes back.
 */
package com.gz1918.gamecp.common.permissions

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.gz1918.gamecp.common.Log
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.component.DialogHelper
import ezy.assist.compat.SettingsCompat

abstract class FloatViewPermissionActivity : BaseActivity() {

  /**
   * Non-null only while a check is pending.
   */
  private var floatViewPermissionCallback: ((success: Boolean) -> Unit)? = null

  private fun invokeFloatViewPermissionCallback(success: Boolean) {
    floatViewPermissionCallback?.invoke(success)
    // Clearing after the call means the callback fires at most once per check.
    floatViewPermissionCallback = null
  }

  fun checkFloatViewPermission(callback: (success: Boolean) -> Unit) {
    floatViewPermissionCallback = callback
    if (!SettingsCompat.canDrawOverlays(this)) {
      DialogHelper.showConfirmDialog(
        supportFragmentManager,
        "提示",
        "设置浮窗权限？",
        cancelCallback = { invokeFloatViewPermissionCallback(false) },
        okCallback = {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the overlay settings page for this package is opened; the result
            // arrives through onStart.
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
          } else {
            try {
              SettingsCompat.manageDrawOverlays(this)
            } catch (e: Exception) {
              Log.e(TAG, "manage draw overlays exception")
              Log.e(TAG, e)
              // On failure the answer is given right away, so onStart finds nothing pending.
              invokeFloatViewPermissionCallback(false)
            }
          }
        },
      )
      return
    }
    invokeFloatViewPermissionCallback(true)
  }

  override fun onStart() {
    super.onStart()
    // The check is re-read here, so returning from settings reports whatever the user chose.
    if (floatViewPermissionCallback != null) {
      invokeFloatViewPermissionCallback(SettingsCompat.canDrawOverlays(this))
    }
  }
}
