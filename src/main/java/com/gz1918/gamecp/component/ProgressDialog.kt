/*
 * Shows a percentage on MessageDialog's layout. The progress_bar ArcView is revealed at 0 of 100
 * when the view is created, and setProgress moves the arc and its label.
 */
package com.gz1918.gamecp.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gz1918.gamecp.R

class ProgressDialog : MessageDialog() {
    var progress: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = super.onCreateView(inflater, container, savedInstanceState)
        var arcView = view?.findViewById<ArcView>(R.id.progress_bar)
        arcView?.visibility = View.VISIBLE
        arcView?.setMaxProgress(100)
        arcView?.setCurrentProgress(0)
        arcView?.text = "0%"
        return view
    }

    /**
     * Clamped only above 100, so 130 shows "100%". Before the view exists, view is null and the
     * call does nothing.
     */
    fun setProgress(progress: Int) {
        var progressTmp = progress
        if (progressTmp > 100) {
            progressTmp = 100
        }
        var arcView = view?.findViewById<ArcView>(R.id.progress_bar)
        arcView?.setCurrentProgress(progressTmp)
        arcView?.text = "$progressTmp%"
    }
}
