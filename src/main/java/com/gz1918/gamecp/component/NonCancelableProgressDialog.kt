package com.gz1918.gamecp.component

import android.os.Bundle

/**
 * The blocking progress dialog of DialogHelper: neither back nor an outside touch dismisses it,
 * only dismiss() does.
 */
class NonCancelableProgressDialog : MessageDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }
}
