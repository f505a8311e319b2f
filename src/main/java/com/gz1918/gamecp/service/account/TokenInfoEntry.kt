/*
 * Room row of token_info with key as primary key; AccountService only writes key active_user, so
 * one uid and token are kept for the signed-in account.
 */
package com.gz1918.gamecp.service.account

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "token_info")
data class TokenInfoEntry (
    @PrimaryKey
    @ColumnInfo(name = "key")
    val key: String,

    @NonNull
    @ColumnInfo(name = "uid")
    val uid: Long,

    @NonNull
    @ColumnInfo(name = "token")
    val token: String
)
