package com.gz1918.gamecp.me

/**
 * There is only a success callback; failures are not reported through this interface.
 */
interface updateStateListener {
    fun onUpdateSuccess()
}
