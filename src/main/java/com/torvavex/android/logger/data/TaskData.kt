/*
 * Describes a logging task; create() fills in a random UUID id and the current time, sets state to
 * 1 and defaults desc to empty.
 */
package com.torvavex.android.logger.data

import java.util.UUID

class TaskData(
    val id: String,
    val timestamp: Long,
    val tag: String,
    val type: Type,
    val state: Int,
    val desc: String
) {
    companion object {
        fun create(tag: String, type: Type, desc: String = ""): TaskData {
            val id = UUID.randomUUID().toString()
            return TaskData(id, System.currentTimeMillis(), tag, type, 1, desc)
        }
    }

    enum class Type { Crash, Sys, Custom }
}
