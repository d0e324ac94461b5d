/*
 * Builds and reads back the names of log files kept in subfolders of the app cache directory. A
 * millisecond timestamp, formatted with one shared pattern, becomes a filename prefix.
 * generateLogFile and generateCrashScreenshotFile join that prefix with a LogDir's folder and
 * extension. tryGetFileCreateTime parses the timestamp back out of a name. Every path builder
 * first makes sure the folder exists.
 */
package com.torvavex.android.logger.cases

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object FilePaths {

    /**
     * Always formats to 20 characters (seconds, then milliseconds). tryGet relies on this exact length.
     */
    private const val PATTERN = "yyyy-MM-dd-HHmmssSSS"
    /**
     * Created on first use and reused for both formatting and parsing.
     */
    private val SDF: SimpleDateFormat by lazy {
        SimpleDateFormat(PATTERN, Locale.CHINA)
    }

    /**
     * Its length of five equals the number of leading characters that tryGet skips before the
     * timestamp.
     */
    const val BUGU = "bugu-"

    internal fun generateFilenamePrefix(time: Long): String {
        return SDF.format(time)
    }

    internal fun generateLogDir (context: Context, logDir: LogDir) : File {
        val dir = File(context.cacheDir.absolutePath + File.separator + logDir.dirName)
        if (!dir.exists()) {
            // Creates only the last folder level, whose parent is the cache directory.
            dir.mkdir()
        }
        return dir
    }

    private fun tryGet(file: File): Long {
        try {
            // This reads characters 5 to 24, the 20-character stamp after a five-character lead. A
            // name shorter than 25 characters, or one holding text that does not parse, lands in
            // the catch and yields 0.
            val parse = SDF.parse(file.name.substring(5, 25))
            return parse?.time ?: 0L
        } catch (t: Throwable) {
            t.printStackTrace()
            return 0L
        }
    }

    /**
     * All three folders are parsed the same way, and because the when covers every LogDir value,
     * adding an enum value requires a new branch here.
     */
    internal fun tryGetFileCreateTime(context: Context, logDir: LogDir, file: File): Long {
        return when (logDir) {
            LogDir.Crash -> tryGet(file)
            LogDir.Sys -> tryGet(file)
            LogDir.Point -> tryGet(file)
        }
    }

    internal fun generateCrashScreenshotFile(context: Context, filenamePrefix: String, num: Int): File {
        val logDir = generateLogDir(context, LogDir.Crash)
        // Example: prefix P and num 2 give crash_P_2.png inside the Crash folder.
        val fileName = String.format(LogDir.Crash.end + "_%s_%d" + ".png", filenamePrefix, num)
        return File(logDir, fileName);
    }

    internal fun generateLogFile(context: Context, filenamePrefix: String, logDir: LogDir): File {
        val dir = generateLogDir(context, logDir)
        // Example: prefix P with LogDir.Point gives P.log inside the Point folder.
        val filename = String.format("%s.${logDir.end}", filenamePrefix)
        return File(dir, filename)
    }


}
