/*
 * Shared helpers for the logger. They render throwables and stack frames as text or lines, convert
 * between millisecond timestamps and a month-day time pattern, and check the current process. They
 * also gate the logger's own debug output behind a volatile flag. Every date conversion goes
 * through one shared SimpleDateFormat instance, and each use locks it.
 */
package com.torvavex.android.logger.ext

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.torvavex.android.logger.BUGU_TAG
import java.text.SimpleDateFormat

internal fun Process?.destroySafely() {
    if (this == null) return
    try {
        destroy()
    } catch (t: Throwable) {
    }
}

private const val PATTERN = "MM-dd HH:mm:ss.SSS"

private val SDF = SimpleDateFormat(PATTERN)

/**
 * Recurses into causes while max stays above zero. With the default max of 4, at most five
 * throwables are printed: the top one and four causes. Only the top level gets the class name and
 * message header.
 */
internal fun Throwable.display(top: Boolean = true, max: Int = 4): String {
    val sb = StringBuilder()

    val header = "${if (top) "${javaClass.name}:$localizedMessage" else ""}"
    sb.append(header).appendLine().appendLine()

    val stackTrace0Str = stackTrace.display()
    sb.append(stackTrace0Str).appendLine().appendLine()

    // Each nested call also prefixes its own thread text, so the thread name repeats at every
    // cause level.
    val causeStr = if (max <= 0) "" else cause?.display(top = false, max = max - 1) ?: ""
    sb.append(causeStr).appendLine().appendLine()

    return "${Thread.currentThread()}|$sb"

}

/**
 * Builds the same content as display, but with one list entry per frame. Cause levels contribute
 * an empty header entry.
 */
internal fun Throwable.toList(top: Boolean = true, max: Int = 4): List<String> {
    val ret = mutableListOf<String>()

    ret.add("${Thread.currentThread()}")

    val header = "${if (top) "${javaClass.name}:$localizedMessage" else ""}"
    ret.add(header)

    val stackTrace0Str = stackTrace.map {
        it.display()
    }
    ret.addAll(stackTrace0Str)

    val causeStr = if (max <= 0) emptyList() else cause?.toList(
        top = false,
        max = max - 1
    )?.toList()

    causeStr?.let {
        ret.addAll(it)
    }

    return ret

}

/**
 * Joins the frames with newlines, each rendered as class.method(file:line).
 */
internal fun Array<StackTraceElement>.display(): String {
    return this.joinToString("\n") {
        it.display()
    }
}

internal fun StackTraceElement.display(): String {
    return "$className.$methodName($fileName:$lineNumber)"
}

internal fun str2Timestamp(text: String): Long {
    val timestamp = try {
        // SimpleDateFormat is not thread-safe, so parse and format lock the shared instance. Text
        // that does not fit the pattern yields -1.
        synchronized(SDF) { SDF.parse(text)?.time }
    } catch (e: Throwable) {
        null
    }
    return timestamp ?: -1
}

internal fun timestamp2Str(timestamp: Long): String {
    val text = try {
        synchronized(SDF) { SDF.format(timestamp) }
    } catch (e: Throwable) {
        null
    }
    // If formatting fails, the caller gets the pattern text itself as the fallback value.
    return text ?: PATTERN
}

internal val Context.extActivityManager get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

// Only the first entry of the running processes is compared with this process.
internal val Context.extIsRunningCurrentProcess: Boolean
    get() {
        val pid = android.os.Process.myPid()
        val proc = extActivityManager.runningAppProcesses.firstOrNull()
        return if (proc == null) {
            return false
        } else {
            return (proc.pid == pid && packageName == proc.processName)
        }
    }

// Debug output of the logger itself; set from Param.debug. Its lines carry BUGU_TAG, which the
// logcat capture filters out again.
@Volatile
private var sDebug = false

/**
 * Callers may flip this at any time; ld reads the volatile flag on every call.
 */
fun openDebug(debug: Boolean) {
    sDebug = debug
}

@JvmName("openDebugExt")
fun Boolean.openDebug() = openDebug(this)

/**
 * Debug line, printed only while debug is open.
 */
fun ld(msg: String) {
    if (sDebug) Log.d(BUGU_TAG, msg)
}

@JvmName("ldExt")
fun String.ld() = ld(this)

/**
 * Error line, always printed.
 */
fun le(msg: String) {
    Log.e(BUGU_TAG, msg)
}

fun Long.date2Str(): String = timestamp2Str(this)
