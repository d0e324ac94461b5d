package com.torvavex.android.logger.db.entity

import com.torvavex.android.logger.ext.timestamp2Str

class TaskEntity(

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

}

/**
 * Multi-line summary with aligned labels, a blank line, then desc; state and uploaded are left
 * out.
 */
val TaskEntity.display: String
    get() = "time :  ${timestamp2Str(timestamp)}\ntid  :  $tid\nid   :  $id\ntag  :  $tag\ntype :  $type\n\n$desc\n"
