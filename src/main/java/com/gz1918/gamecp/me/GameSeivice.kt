/*
 * Holds one purchasable product entry with a price, a unit and an optional count; status defaults
 * to 1 when not supplied.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.ui.BaseModel

data class GameSeivice(var product_id: String?,
                       var product_name: String,
                       var icon: String?,
                       var price: Int,
                       var num: Int?,
                       var unit: String,
                       val status: Int = 1)
    : BaseModel
