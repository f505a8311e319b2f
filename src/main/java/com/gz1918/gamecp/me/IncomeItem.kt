/*
 * Holds one balance change record and renders the signed change from before to after as text,
 * either formatted as coins or as a plain integer.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.coinsFormat

data class IncomeItem(
    val reason: Int,
    val create_time: Int,
    val before: Int,
    val after: Int,
    val gift_id: String?,
    val amount: Int?
) {
    fun deltaString(): String {
        // Only a strict rise gets a "+" prefix, so 100 to 150 gives "+50" formatted, while no
        // change gives an unsigned zero.
        return if (after > before) {
            "+${(after - before).coinsFormat()}"
        } else {
            (after - before).coinsFormat()
        }

    }

    fun deltaInteger(): String {
        return if (after > before) {
            "+${(after - before)}"
        } else {
            "${(after - before)}"
        }
    }

}
