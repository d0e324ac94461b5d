package com.pelralia.ns.data.module.logger

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

private const val LOGGER = "logger"

/**
 * Runs one LoggerRunnable at a time and hands every captured line to the listeners on the main
 * thread.
 */
object LoggerManager {

    interface OnLogcatListener {
        fun onCatch(line: LogLine)
    }

    private val listeners = CopyOnWriteArrayList<OnLogcatListener>()

    private var runnable: LoggerRunnable? = null

    /**
     * Delivers the LogLine carried in Message.obj to every listener.
     */
    internal class LoggerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val line = msg.obj as? LogLine ?: return
            listeners.forEach { it.onCatch(line) }
        }
    }

    fun addOnLogcatListener(listener: OnLogcatListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeOnLogcatListener(listener: OnLogcatListener) {
        listeners.remove(listener)
    }

    /**
     * Starts reading logcat on a new thread; a running capture is kept.
     */
    @Synchronized
    fun start() {
        if (runnable != null) return
        val r = LoggerRunnable()
        runnable = r
        Thread(r, LOGGER).start()
    }

    @Synchronized
    fun cancel() {
        runnable?.stop()
        runnable = null
    }
}

/**
 * Starts "logcat -v time", with filterSpec (e.g. "Tag:D") appended when not empty.
 */
internal fun getLogcatProcess(filterSpec: String): Process {
    // The setting ns.logcat names another logcat program, as for the logger's own capture.
    val command = mutableListOf(System.getProperty("ns.logcat") ?: "logcat", "-v", "time")
    if (filterSpec.isNotEmpty()) command.add(filterSpec)
    return Runtime.getRuntime().exec(command.toTypedArray())
}

internal fun loge(msg: String) {
    Log.e(LOGGER, msg)
}

/**
 * One message given to ConfigLogger2.
 */
data class LoggerBean(val time: Long, val msg: String)

/**
 * Writes the lines to cacheDir/logger/<name>-<time>.log on a new thread, then calls saved with the
 * file on that thread. A failed write is logged and saved is not called.
 */
private fun Context.exportLines(name: String, lines: List<String>, saved: (File) -> Unit) {
    val dir = File(cacheDir, LOGGER)
    Thread {
        try {
            dir.mkdirs()
            val time = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
            val file = File(dir, "$name-$time.log")
            file.writeText(lines.joinToString("\n", postfix = "\n"))
            saved(file)
        } catch (e: Exception) {
            loge("export failed: $e")
        }
    }.start()
}

fun Context.export2File(list: List<LogLine>, saved: (File) -> Unit) =
    exportLines("config", list.map { it.originalLine }, saved)

fun Context.export2File2(list: List<LoggerBean>, saved: (File) -> Unit) {
    val format = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault())
    exportLines("config2", list.map { "${format.format(Date(it.time))} ${it.msg}" }, saved)
}
