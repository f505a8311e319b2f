/*
 * One related user's profile; as a BaseModel it can sit in the fragment's item list.
 */
package com.gz1918.gamecp.session

import com.gz1918.gamecp.common.ui.BaseModel

data class RelationUser(
    val age: Int,
    val avatars: String,
    val create_time: Int,
    val friendship_declaration: String,
    var liked_status_rel: Int,
    val nick: String,
    val sex: Int,
    val uid: String
) : BaseModel
