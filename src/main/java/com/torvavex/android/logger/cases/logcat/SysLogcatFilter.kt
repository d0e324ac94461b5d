package com.torvavex.android.logger.cases.logcat

/**
 * Lowest priority of a logcat filter spec ("tag:X"), as the letter logcat takes.
 */
enum class SysLogcatFilter(val command: String) {
    VERBOSE("V"),
    DEBUG("D"),
    INFO("I"),
    WARN("W"),
    ERROR("E"),
    FATAL("F"),
    SILENT("S")
}
