package com.pelralia.ns.data.module.logger

import com.torvavex.android.logger.cases.logcat.DefaultLogcatParse

/**
 * One logcat line of this module's capture (the "-v time" format of getLogcatProcess).
 */
class LogLine(
    val originalLine: String,
    val timestamp: String,
    val logLevel: Int,
    val tag: String,
    val processId: Int,
    val msg: String
) {
    companion object {
        private val parser = DefaultLogcatParse()

        /**
         * Parses one line read from logcat. A null (end of stream) or blank line gives null.
         * expanded marks "-v long" input, whose header and message come on separate lines; such
         * lines are kept whole as the message, without tag or pid.
         */
        fun newLogLine(line: String?, expanded: Boolean): LogLine? {
            if (line.isNullOrBlank()) return null
            if (expanded) return LogLine(line, "", -1, "", -1, line)
            val parsed = parser.parse(line)
            return LogLine(line, parsed.timestamp, parsed.priority, parsed.tag.trim(), parsed.pid, parsed.msg)
        }
    }
}

/**
 * A check a captured line must pass; reverse inverts the result.
 */
interface Filter {
    val reverse: Boolean

    fun validate(logLine: LogLine): Boolean
}
