/*
 * Progress holder whose default setCurrentProgress clamps to 0..maxProgress, stores only real
 * changes and returns true when it stored.
 */
package com.gz1918.gamecp.component

interface IProgress {
    val currentProgress: Int
    val maxProgress: Int

    fun storeCurrentProgress(p: Int)

    fun setCurrentProgress(progress: Int): Boolean {
        var p = progress

        var ret = false

        if (p != currentProgress) {
            if (p < 0) p = 0
            else if (p > maxProgress) p = maxProgress

            // E.g. with max 100 and current 100, setting 150 clamps to 100, so nothing is stored
            // and false is returned.
            if (p != currentProgress) {
                storeCurrentProgress(p)
                ret = true
            }
        }

        return ret
    }

    fun setMaxProgress(p: Int)
}
