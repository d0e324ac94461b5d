/*
 * Checks one LogLine, and requestFilter drops any line for which validate returns false. reverse
 * defaults to false.
 */
package com.torvavex.android.logger.cases.logcat

internal interface LogcatFilter {
    /**
     * 是否校验通过
     */
    fun validate(logLine: LogLine): Boolean

    val reverse get() = false
}
