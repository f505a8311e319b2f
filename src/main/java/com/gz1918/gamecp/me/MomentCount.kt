/*
 * Wraps a moments count so it fits the shared BaseModel type.
 */
package com.gz1918.gamecp.me

import com.gz1918.gamecp.common.ui.BaseModel

data class MomentCount(val count: Int) : BaseModel
