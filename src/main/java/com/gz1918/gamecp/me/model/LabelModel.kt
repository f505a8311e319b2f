/*
 * Label item whose name and spacing values stay mutable; marginTop may be null.
 */
package com.gz1918.gamecp.me.model

import com.gz1918.gamecp.common.ui.BaseModel

class LabelModel(
        var name: String,
        var paddingBottom: Int,
        var paddingTop: Int,
        var marginTop: Int?
) : BaseModel
