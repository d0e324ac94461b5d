/*
 * Keeps log lines whose priority is at or above the threshold (default LogPriority.V), and the
 * reverse flag inverts the result.
 */
package com.torvavex.android.logger.cases.logcat

class PriorityFilter(
    var priority: Int = LogPriority.V.priority,
    override val reverse: Boolean = false
) : LogcatFilter {

    override fun validate(logLine: LogLine): Boolean {
        val validate = priority <= logLine.priority
        return if (reverse) validate.not() else validate
    }
}
