/*
 * List item model with a single flag, mine, fixed at construction.
 */
package com.gz1918.gamecp.me.model

import com.gz1918.gamecp.common.ui.BaseModel

class HomeEmptyModel(val mine: Boolean) : BaseModel
