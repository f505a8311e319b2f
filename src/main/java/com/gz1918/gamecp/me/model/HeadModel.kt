/*
 * Profile header data for a list item; only liked_status_rel can change after construction, and
 * short_uid defaults to 0.
 */
package com.gz1918.gamecp.me.model

import com.gz1918.gamecp.common.ui.BaseModel

class HeadModel(
        val uid: String,
        val nick: String,
        val small_avatar: String,
        val sex: Int,
        val star: String,
        val age: Int,
        val city: String,
        val declaration: String,
        var liked_status_rel: Int,
        val short_uid: Long = 0
) : BaseModel
