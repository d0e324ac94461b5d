/*
 * Matches log lines whose pid equals the given one, which defaults to this app's own
 * Process.myPid(), and the reverse flag inverts the match.
 */
package com.torvavex.android.logger.cases.logcat

import android.os.Process

class ProcessFilter(
    private val pid: Int = Process.myPid(),
    override val reverse: Boolean = false
) : LogcatFilter {

    override fun validate(logLine: LogLine): Boolean {
        val validate = pid == logLine.pid
        return if (reverse) validate.not() else validate
    }
}
