/*
 * Room row for the log table. It holds a tag and a millisecond timestamp, and formats itself
 * through the display extension property.
 */
package com.torvavex.android.logger.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torvavex.android.logger.ext.timestamp2Str

// Table names are the ones DbDao queries.
@Entity(tableName = "log")
class LogEntity(

    @PrimaryKey(autoGenerate = true)
    val lid: Long = 0,

    val timestamp: Long,

    val tag: String,

    val content: String,

    val taskId: String,

    val state: Int
) : DBLog {

    /**
     * Delegates to the extension below, giving the formatted time, a pipe, the tag, four spaces,
     * the content and a trailing space.
     */
    override fun display(): String {
        return this.display
    }
}

val LogEntity.display: String
    get() = "${timestamp2Str(timestamp)}|$tag    $content "
