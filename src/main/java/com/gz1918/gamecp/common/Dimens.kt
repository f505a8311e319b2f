package com.gz1918.gamecp.common

import android.content.res.Resources

/**
 * dp to pixels, rounded: getDp(10) is 30 on a density-3 screen.
 */
fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Pixels to dp, rounded: getPx(30) is 10 on a density-3 screen.
 */
fun getPx(px: Int): Int = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * The receiver form of getDp(dp); its JVM name differs so the two do not clash.
 */
@JvmName("dpToPx")
fun Int.getDp(): Int = getDp(this)

/**
 * sp to pixels, following the user's font scale.
 */
fun Int.getSp(): Int = (this * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
