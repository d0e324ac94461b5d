/*
 * Room row for the sys table, holding priority, pid and tag. Its timestamp is kept as stored text
 * and is never reformatted.
 */
package com.torvavex.android.logger.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

// Table names are the ones DbDao queries.
@Entity(tableName = "sys")
class SysEntity(

    @PrimaryKey(autoGenerate = true)
    val lid: Long = 0,

    val timestamp: String,

    val priority: Int,

    val tag: String,

    val pid: Int,

    val content: String,

    val taskId: String,

    val state: Int


) : DBLog {

    /**
     * Fields are separated by full-width vertical bars, not ASCII pipes.
     */
    override fun display(): String {
        return "$timestamp｜$pid｜$priority｜$tag    $content"
    }
}
