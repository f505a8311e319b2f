/*
 * Row model for EmptyDelegate; a non-positive height or width keeps the layout size.
 */
package com.gz1918.gamecp.common.ui

class EmptyModel(val tips: String?, val type: Int = 0, val height: Int = 0, val width: Int = 0) : BaseModel
