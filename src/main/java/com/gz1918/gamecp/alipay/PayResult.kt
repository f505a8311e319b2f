/*
 * Picks the resultStatus, result and memo entries out of the SDK's raw result map; absent keys
 * leave their field null.
 */
package com.gz1918.gamecp.alipay

import android.text.TextUtils

class PayResult(rawResult: Map<String, String>) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    /**
     * Other keys are ignored; each known key sets its field once, since map keys are unique.
     */
    init {
        for (s in rawResult.keys) {
            if (TextUtils.equals(s, "resultStatus")) {
                resultStatus = rawResult[s]
            } else if (TextUtils.equals(s, "result")) {
                result = rawResult[s]
            } else if (TextUtils.equals(s, "memo")) {
                memo = rawResult[s]
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
