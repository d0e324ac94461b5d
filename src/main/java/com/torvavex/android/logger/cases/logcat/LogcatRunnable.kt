/*
 * Reads a live logcat process line by line, parses each line and passes the results to the
 * callback until stop is called or the output ends. stop only clears a volatile flag, which is
 * checked before each readLine, so a read that is blocked holds the loop until the next line
 * arrives. The finally block destroys the process and drops the callback and the parser, so a
 * finished runnable delivers nothing more.
 */
package com.torvavex.android.logger.cases.logcat

import com.torvavex.android.logger.ext.destroySafely
import java.io.BufferedReader
import java.io.InputStreamReader

internal class LogcatRunnable(
    onLogChanged: (LogLine) -> Unit,
    parser: LogcatParser
) : Runnable {

    private var mOnLogChanged: ((LogLine) -> Unit)? = onLogChanged
    private var mLogcatParser: LogcatParser? = parser

    /**
     * Volatile so that a call to stop from another thread is seen by the loop.
     */
    @Volatile
    private var start = true

    override fun run() {
        var process: Process? = null
        try {
            process = Logcats.generateProcess()
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream), 8192)
            while (start) {
                (bufferedReader.readLine() ?: break).let {
                    mLogcatParser?.parse(it)?.let { logLine ->
                        mOnLogChanged?.invoke(logLine)
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            process?.destroySafely()

            mOnLogChanged = null
            mLogcatParser = null
            start = false
        }
    }

    fun stop() {
        start = false
    }

}
