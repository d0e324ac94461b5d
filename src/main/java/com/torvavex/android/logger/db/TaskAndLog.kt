/*
 * Pairs a task row with its log rows, as returned for upload.
 */
package com.torvavex.android.logger.db

import com.torvavex.android.logger.db.entity.DBLog
import com.torvavex.android.logger.db.entity.TaskEntity

data class TaskAndLog(
    val taskEntity : TaskEntity,
    val logs : List<DBLog>,
)
