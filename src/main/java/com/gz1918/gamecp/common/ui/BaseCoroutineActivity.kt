/*
 * Gives activities a main-dispatcher coroutine scope bound to one Job, which onDestroy cancels,
 * cancelling every coroutine launched from it.
 */
package com.gz1918.gamecp.common.ui

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseCoroutineActivity: BaseActivity(), CoroutineScope {
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
