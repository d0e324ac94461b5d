/*
 * Turns one text line into a LogLine, or into null to skip it. The callers here drop null results.
 */
package com.torvavex.android.logger.cases.logcat

interface LogcatParser {

    fun parse(text: String): LogLine?

}
