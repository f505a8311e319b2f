/*
 * Probes camera access by opening and at once releasing the default camera under a lock, returning
 * false and logging whenever opening throws.
 */
package com.gz1918.gamecp.common.permissions

import android.hardware.Camera
import com.gz1918.gamecp.common.Log

internal object CameraPermission {
  private const val TAG = "CameraPermission"

  private val cameraLock = Any()

  fun canCapture(): Boolean {
    synchronized(cameraLock) {
      return try {
        val camera = Camera.open()
        camera.release()
        true
      } catch (e: Exception) {
        Log.e(TAG, e)
        false
      }
    }
  }
}
