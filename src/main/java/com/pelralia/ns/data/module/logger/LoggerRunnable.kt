/*
 * Reads logcat output line by line on the thread that runs it, parses each line into a LogLine,
 * and posts the lines that pass all filters to a LoggerHandler as Message objects. stop() ends the
 * loop from another thread.
 */
package com.pelralia.ns.data.module.logger

import android.os.Message
import java.io.BufferedReader
import java.io.InputStreamReader

internal class LoggerRunnable : Runnable {

    companion object {
        private const val DELAY = 0L
    }

    private val mHandler: LoggerManager.LoggerHandler = LoggerManager.LoggerHandler()

    @Volatile
    var running = true

    /**
     * A line must pass both filters: its tag must not contain zygote, ignoring case, and its
     * process id must equal this app's.
     */
    private val filters = mutableListOf<Filter>().also {
        it.add(TagFilter("zygote", true))
        it.add(ProcessFilter(android.os.Process.myPid()))
    }

    override fun run() {
        var process: Process? = null
        try {
            process = getLogcatProcess("")

            val br = BufferedReader(InputStreamReader(process.inputStream))

            while (running) {
                // A null read means the stream has ended and breaks the loop; lines that cannot be
                // parsed are skipped.
                val line = LogLine.newLogLine(br.readLine() ?: break, false) ?: continue
                if (performFilter(line)) {
                    mHandler.sendMessageDelayed(Message.obtain().apply { obj = line }, DELAY)
                }
            }
        } catch (e: Throwable) {
            // 读取 logcat 失败或结束时直接退出
        } finally {
            process?.destroy()
        }
    }

    private fun performFilter(logLine: LogLine): Boolean {
        filters.forEach {
            if (!it.validate(logLine)) {
                return false
            }
        }
        return true
    }

    /**
     * The flag is checked only between reads, so the loop exits after the next line arrives or the
     * stream ends.
     */
    fun stop() {
        running = false
        mHandler.removeCallbacksAndMessages(null)
    }

}
