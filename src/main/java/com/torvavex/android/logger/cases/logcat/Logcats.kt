/*
 * Builds and starts the logcat command. generateProcess starts a process that keeps streaming.
 * generateLatestLogLine adds "-d" right after the program name, so logcat dumps its current
 * buffers and exits. It then parses every line and returns the results; on an error it prints the
 * trace and returns whatever it had parsed so far.
 */
package com.torvavex.android.logger.cases.logcat

import com.torvavex.android.logger.ext.destroySafely
import java.io.BufferedReader
import java.io.InputStreamReader

object Logcats {

    private fun generateCommand(buffer: String = LogcatBuffer.MAIN.command): List<String> {
        // "-v time" gives the timestamp the parser expects. "-b all" with "*:*" reads every
        // buffer, tag and priority. The setting ns.logcat names another logcat program.
        return listOf(System.getProperty("ns.logcat") ?: "logcat", "-v", "time", "-b", "all", "-s", "*:*")
    }

    fun generateProcess(buffer: String = LogcatBuffer.MAIN.command): Process {
        return Runtime.getRuntime().exec(
            generateCommand(buffer).toTypedArray()
        )
    }

    fun generateLatestLogLine(parser: LogcatParser = DefaultLogcatParse()): List<LogLine> {
        val logLines = mutableListOf<LogLine>()
        var process: Process? = null
        try {
            // For example, ["logcat", "-d", "-v", "time", "-b", "all", "-s", "*:*"].
            process = generateCommand().let { Runtime.getRuntime().exec((it.take(1) + "-d" + it.drop(1)).toTypedArray()) }
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream), 16 * 1024)
            while (true) {
                val text = bufferedReader.readLine() ?: break
                parser.parse(text)?.also {
                    logLines.add(it)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            process?.destroySafely()
        }
        return logLines
    }

}
