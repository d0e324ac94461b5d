/*
 * Small TaskData helpers that copy a task under a fresh UUID while keeping its other fields, and
 * expose its id and a tag/id display string.
 */
@file:JvmName("TaskDataKt")

package com.torvavex.android.logger.data

import java.util.UUID

fun TaskData.randomId(): TaskData = TaskData(UUID.randomUUID().toString(), timestamp, tag, type, state, desc)

fun TaskData.getKey(): String = id

fun TaskData.getDisplay(): String = "tag=$tag,id=$id"
