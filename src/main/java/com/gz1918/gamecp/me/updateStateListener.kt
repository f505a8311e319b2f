package com.gz1918.gamecp.me

/**
 * Tells whether a profile update was saved or failed.
 */
interface updateStateListener {
    fun onUpdateSuccess()
    fun onUpdateFailed()
}
