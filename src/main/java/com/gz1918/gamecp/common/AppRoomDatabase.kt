/*
 * Holds one process-wide Room database that stores TokenInfoEntry rows and hands out the token and
 * trend DAOs. initInstance must run before getInstance, because getInstance only reads the stored
 * instance.
 */
package com.gz1918.gamecp.common

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.gz1918.gamecp.home_page.trend.TrendDao
import com.gz1918.gamecp.service.account.TokenInfoDao
import com.gz1918.gamecp.service.account.TokenInfoEntry

@Database(entities = [TokenInfoEntry::class], version = 1, exportSchema = false)
abstract class AppRoomDatabase : RoomDatabase() {
    companion object {
        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        /**
         * Returns the existing instance when one is set. Otherwise it builds the database file
         * "cp_database" under the class lock.
         */
        fun initInstance(application: Application): AppRoomDatabase {
            if (INSTANCE != null) {
                return INSTANCE!!
            } else {
                synchronized(this) {
                    INSTANCE = Room.databaseBuilder(
                        application.applicationContext,
                        AppRoomDatabase::class.java, "cp_database"
                    )
                        .fallbackToDestructiveMigration()
                        .build()

                    return INSTANCE!!
                }
            }
        }

        /**
         * This throws NullPointerException if initInstance has not run yet.
         */
        fun getInstance(): AppRoomDatabase {
            return INSTANCE!!
        }
    }

    abstract fun tokenInfoDao(): TokenInfoDao
    abstract fun trendDao(): TrendDao
}
