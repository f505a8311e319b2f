package com.gz1918.gamecp.component

import android.view.View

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
