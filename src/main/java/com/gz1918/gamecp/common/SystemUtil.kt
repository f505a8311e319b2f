/*
 * Classifies the device into an integer channel type using Build.MANUFACTURER.
 */
package com.gz1918.gamecp.common

import android.os.Build

/*
负责解析手机系统
 */
object SystemUtil {


    private val manufacture: String
        get() = Build.MANUFACTURER

    fun systemChannelType(): Int {
        with(manufacture) {
            // Exact, case-sensitive equality; any other manufacturer string yields 0.
            return when {
                this == SYS_MIUI || this == SYS_EMUI -> 1
                else -> 0
            }
        }

    }


}
