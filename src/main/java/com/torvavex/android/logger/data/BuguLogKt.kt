/*
 * Converts in-memory log records into database entities tied to the owning task by taskId. The
 * three record conversions set entity state to 1. A TaskData keeps its own state, and its enum is
 * mapped onto the matching TaskEntity type, whose stored value is written.
 */
@file:JvmName("BuguLogKt")

package com.torvavex.android.logger.data

import com.torvavex.android.logger.cases.logcat.LogLine
import com.torvavex.android.logger.cases.point.Point
import com.torvavex.android.logger.db.entity.CrashEntity
import com.torvavex.android.logger.db.entity.LogEntity
import com.torvavex.android.logger.db.entity.SysEntity
import com.torvavex.android.logger.db.entity.TaskEntity
import com.torvavex.android.logger.ext.toList
import com.torvavex.android.logger.main.LogContext
import com.torvavex.android.logger.upload.CrashLog

/**
 * LogLine => SysEntity
 */
fun LogLine.asEntity(taskId: String) =
    SysEntity(
        timestamp = timestamp,
        priority = priority,
        tag = tag,
        pid = pid,
        content = msg,
        taskId = taskId,
        state = 1
    )

/**
 * The point's time becomes the entity timestamp.
 */
fun Point.asEntity(taskId: String) =
    LogEntity(timestamp = time, tag = tag, content = content, taskId = taskId, state = 1)

/**
 * Crash data is flattened to a list and stored as newline-joined text.
 */
fun CrashLog.asEntity(taskId: String, context: LogContext) =
    CrashEntity(
        content = data.toList().joinToString("\n"),
        taskId = taskId,
        state = 1,
        timestamp = timestamp
    )

/**
 * A new task entity starts with uploaded 0, and its desc is prefixed with the context's display
 * text and a fixed label.
 */
fun TaskData.asEntity(context: LogContext) = TaskEntity(
    id = id,
    timestamp = timestamp,
    tag = tag,
    type = when (type) {
        TaskData.Type.Crash -> TaskEntity.Type.Crash
        // Sys maps to System, and the trailing .type takes the stored value of whichever entry was
        // chosen.
        TaskData.Type.Sys -> TaskEntity.Type.System
        TaskData.Type.Custom -> TaskEntity.Type.Custom
    }.type,
    state = state,
    uploaded = 0,
    desc = context.display + "crash跟踪:" + desc
)
