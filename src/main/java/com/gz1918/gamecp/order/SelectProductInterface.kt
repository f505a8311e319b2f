/*
 * Callback the product adapter calls whenever its selection index is set.
 */
package com.gz1918.gamecp.order

interface SelectProductInterface {
    fun selectChanged()
}
