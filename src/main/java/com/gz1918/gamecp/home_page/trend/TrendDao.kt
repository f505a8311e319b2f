/*
 * Declares an empty Room data access interface for trends.
 */
package com.gz1918.gamecp.home_page.trend

import androidx.room.Dao

@Dao
interface TrendDao{
}
