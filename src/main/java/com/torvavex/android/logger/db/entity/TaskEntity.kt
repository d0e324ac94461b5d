package com.torvavex.android.logger.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torvavex.android.logger.ext.timestamp2Str

// Table names are the ones DbDao queries.
@Entity(tableName = "task")
class TaskEntity(

    @PrimaryKey(autoGenerate = true)
    val tid: Long = 0,

    val id: String,

    val timestamp: Long,

    val tag: String,

    val type: String,

    val state: Int,

    val uploaded: Int,

    val desc: String
) {

    enum class Type(val type: String) {
        Crash("crash"), Custom("custom"), System("system");
    }

    /**
     * Task states as stored in the state column. The values are compile-time constants because
     * DbDao splices them into its SQL. New tasks are created with state 1 (TaskData.create).
     */
    object State {
        object Init { const val value = 0 }
        object Run { const val value = 1 }
        object Stop { const val value = 2 }
    }

}

/**
 * Multi-line summary with aligned labels, a blank line, then desc; state and uploaded are left
 * out.
 */
val TaskEntity.display: String
    get() = "time :  ${timestamp2Str(timestamp)}\ntid  :  $tid\nid   :  $id\ntag  :  $tag\ntype :  $type\n\n$desc\n"
