/*
 * Helpers to compare LogLine values and to format them. isSame checks every field except priority.
 */
@file:JvmName("LogLineKt")

package com.torvavex.android.logger.cases.logcat

fun LogLine.isSame(other: LogLine): Boolean {
    return this.timestamp == other.timestamp
            && this.tag == other.tag
            && this.msg == other.msg
            && this.pid == other.pid
            && this.timestamp == other.timestamp
            && this.org == other.org
}

/**
 * For example, "01-02 03:04:05.678 [123|D]MyTag hello". A priority of -1 shows as V.
 */
val LogLine.display get() = "$timestampStr [$pid|$priorityStr]$tag $msg"

val LogLine.timestampStr get() = timestamp

val LogLine.priorityStr: String get() = logcatPriority.text

val LogLine.logcatPriority: LogPriority get() = LogPriority.parse(priority)
