/*
 * Accepts a log line when its process id equals pid, which defaults to the current process;
 * reverse inverts the result.
 */
package com.pelralia.ns.data.module.logger

class ProcessFilter(
    private val pid: Int = android.os.Process.myPid(),
    override val reverse: Boolean = false
) : Filter {

    override fun validate(logLine: LogLine): Boolean {
        val pidSame = pid == logLine.processId
        return if (reverse) !pidSame else pidSame
    }

}
