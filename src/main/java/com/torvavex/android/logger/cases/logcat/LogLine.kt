/*
 * Holds one parsed logcat entry. priority uses the LogPriority numbers, and DefaultLogcatParse
 * sets it to -1 for lines it can't match.
 */
package com.torvavex.android.logger.cases.logcat

import com.torvavex.android.logger.data.BuguLog

class LogLine(
    val priority: Int = 0,
    val tag: String = "",
    val msg: String = "",
    val pid: Int = 0,
    val timestamp: String = "",
    val org: String = "",
) : BuguLog
