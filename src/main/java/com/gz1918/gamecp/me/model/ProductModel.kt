/*
 * Data class with value equality and copy; Serializable lets it go into an Intent or Bundle, and
 * only product_name and price are non-null.
 */
package com.gz1918.gamecp.me.model

import com.gz1918.gamecp.common.ui.BaseModel

import java.io.Serializable

data class ProductModel(
        var uid: String?,
        var product_id: String?,
        var product_name: String,
        var icon: String?,
        var price: Int,
        var num: Int?,
        var unit: String?
) : BaseModel, Serializable
