/*
 * Base for a screen section that is inflated into an activity's container view and shown or hidden
 * as a unit. The subclass's initialize runs only on the first show.
 */
package com.gz1918.gamecp.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gz1918.gamecp.common.hideView
import com.gz1918.gamecp.common.isViewVisible
import com.gz1918.gamecp.common.showView
import com.gz1918.gamecp.common.ui.BaseActivity

abstract class ScreenView {
    lateinit var root: View
    protected var initialized: Boolean = false

    protected fun inflateRoot(activity: BaseActivity, layout: Int, container: Int) {
        val containerView: ViewGroup = activity.findViewById(container)
        // attachToRoot is false, so the container only supplies layout params; addView below does
        // the single attach.
        root = LayoutInflater.from(activity).inflate(layout, containerView, false)
        containerView.addView(root)
    }

    abstract fun initialize()

    private fun doInitialize() {
        if (!initialized) {
            initialize()
            initialized = true
        }
    }

    open fun show() {
        doInitialize()
        showView(root)
    }

    open fun hide() {
        // Reads root directly, so inflateRoot must have run first.
        hideView(root)
    }

    fun getDisplaying(): Boolean {
        return if (initialized) {
            isViewVisible(root)
        } else {
            false
        }
    }
}
