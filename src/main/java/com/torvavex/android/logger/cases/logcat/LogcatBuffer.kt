package com.torvavex.android.logger.cases.logcat

/**
 * A logcat ring buffer, with the name logcat's -b option takes.
 */
enum class LogcatBuffer(val command: String) {
    MAIN("main")
}
