package com.gz1918.gamecp.home_page.trend

import android.view.View

// Consumes clicks on the dialog so they do not reach the shade view behind it
internal object NoOpClickListener : View.OnClickListener {
    /**
     * Empty on purpose; setting a listener makes the view clickable.
     */
    override fun onClick(v: View?) {

    }
}
