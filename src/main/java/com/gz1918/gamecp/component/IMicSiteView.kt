/*
 * Contract for a mic site view, exposing its root View and setters for sex (1 or 2), progress and
 * image.
 */
package com.gz1918.gamecp.component

import android.view.View
import androidx.annotation.IntRange

interface IMicSiteView {
    val view: View
    fun updateSex(@IntRange(from = 1, to = 2) sex: Int)
    fun setProgress(progress: Int)
    fun setVoidSite()
    fun updateImageURI(uriString: String?)
    fun postBindXYEvent(micSite: Int)

}
