/*
 * Declares the Room database over the log, task, sys and crash tables and builds instances of it
 * by file name.
 */
package com.torvavex.android.logger.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torvavex.android.logger.db.dao.DbDao
import com.torvavex.android.logger.db.entity.CrashEntity
import com.torvavex.android.logger.db.entity.LogEntity
import com.torvavex.android.logger.db.entity.SysEntity
import com.torvavex.android.logger.db.entity.TaskEntity

@Database(
    entities = [LogEntity::class, TaskEntity::class, SysEntity::class, CrashEntity::class],
    version = AppDatabase.VERSION,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun dbDao(): DbDao

    companion object {
        const val VERSION = 1

        private const val DB_NAME = "bugu_log_db"

        /**
         * Builds a new instance on each call, with neither main-thread queries nor migrations
         * enabled, so queries must run off the main thread and Room refuses to open a file whose
         * stored version differs from VERSION.
         */
        fun provide(context: Context, dbName: String = DB_NAME) : AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, dbName).build()
        }
    }
}
