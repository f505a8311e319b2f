/*
 * Room queries on token_info that all address the row keyed active_user; insert with REPLACE
 * overwrites a row with the same key, so that key holds at most one entry.
 */
package com.gz1918.gamecp.service.account

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TokenInfoDao {
    @Query("SELECT * FROM token_info WHERE `key` = 'active_user' LIMIT 1")
    fun getCurrentUserTokenInfo(): TokenInfoEntry
    @Query("DELETE FROM token_info WHERE `key` = 'active_user'")
    fun deleteActiveUser()
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tokenInfo: TokenInfoEntry)
}
