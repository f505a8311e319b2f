/*
 * Gives all three TextWatcher callbacks empty bodies, so implementers override only the ones they
 * need.
 */
package com.gz1918.gamecp.common.ui

import android.text.Editable
import android.text.TextWatcher

interface BaseTextWatcher: TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
