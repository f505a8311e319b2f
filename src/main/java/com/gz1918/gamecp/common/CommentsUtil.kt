/*
 * Formats a comment count as short text.
 */
package com.gz1918.gamecp.common

import kotlin.jvm.JvmStatic

object CommentsUtil {

    @JvmStatic
    fun formatComments(comments: Int = 0): String {
        // Only counts above 1000 are shortened, using integer division. For example, 1000 stays
        // "1000", 1500 becomes "1k" and 25999 becomes "25k".
        return if (comments > 1000) {
            "${comments / 1000}k"
        } else {
            "$comments"
        }
    }
}
