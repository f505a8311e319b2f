package com.gz1918.gamecp.component

import android.content.res.Resources
import android.view.View
import android.view.Window

import com.gz1918.gamecp.common.CPApplication
import com.gz1918.gamecp.common.postDelayMainExecute
import com.gz1918.gamecp.common.showToast

import java.util.HashMap

/**
 * Holds a view only during its cooldown; the map is shared by every view using this helper.
 */
private val nonQuickClickCallbackMap = HashMap<Any,Long>()
private val defaultTooFastCallback:()->Unit = {
    showToast(CPApplication.INSTANCE!!,"操作太快了哟")
}



// Ignores repeated clicks on the same view within the given interval
fun View.setNonQuickClickListener(interval:Long = 1000L,tooFastCallback:()->Unit = defaultTooFastCallback, callback:(view:View)->Unit) {
    this.setOnClickListener {
        // Extra clicks do not extend the wait. With interval 1000, clicks at 0, 400 and 1100 ms
        // run, are rejected, then run again.
        if (!nonQuickClickCallbackMap.containsKey(this)) {
            val time = System.currentTimeMillis()
            nonQuickClickCallbackMap[this] = time
            postDelayMainExecute(interval){
                nonQuickClickCallbackMap.remove(this)
            }
            callback(it)
        } else {
            tooFastCallback()
        }
    }
}

object ComponentUtil {

    /**
     * The status bar's height in pixels, 0 when the system does not define it.
     */
    val statusBarHeight: Float
        @JvmName("statusBarHeightValue")
        get() = getStatusBarHeight()

    fun getStatusBarHeight(): Float {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id).toFloat() else 0f
    }

    fun dpToPixel(dp: Float): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }

    /**
     * Adds the View.SYSTEM_UI_FLAG_* bits in flags to the window's current ones.
     */
    fun addSystemUi(window: Window, flags: Int) {
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or flags
    }

    /**
     * Dark status bar icons, for light status bar colours.
     */
    fun lightStatusBarMode(window: Window) {
        addSystemUi(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }

    /**
     * Light status bar icons, the system default.
     */
    fun normalStatusBarMode(window: Window) {
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
