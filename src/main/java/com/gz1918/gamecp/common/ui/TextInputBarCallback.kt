/*
 * Declares the hook a host implements to receive text sent from the input bar.
 */
package com.gz1918.gamecp.common.ui

interface TextInputBarCallback {
    fun onSendText(text: String) : Boolean
}
