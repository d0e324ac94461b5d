package com.torvavex.android.logger.db.entity

class SysEntity(

    val lid: Long = 0,

    val timestamp: String,

    val priority: Int,

    val tag: String,

    val pid: Int,

    val content: String,

    val taskId: String,

    val state: Int


) : DBLog {

    override fun display(): String {
        // Timestamp is printed as stored text; fields are split by full-width bars.
        return "$timestamp｜$pid｜$priority｜$tag    $content"
    }
}
