/*
 * Room row for the crash table. It stores crash text with its task id and state, and displays as a
 * bracketed formatted timestamp with the content on the next line.
 */
package com.torvavex.android.logger.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torvavex.android.logger.ext.timestamp2Str

// Table names are the ones DbDao queries.
@Entity(tableName = "crash")
class CrashEntity(

    @PrimaryKey(autoGenerate = true)
    val lid: Long = 0,

    val content: String,

    val taskId: String,

    val state: Int,

    val timestamp: Long

) : DBLog {

    override fun display(): String {
        return "[${timestamp2Str(timestamp)}]\n$content"
    }
}
