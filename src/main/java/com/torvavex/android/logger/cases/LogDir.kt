/*
 * Pairs each log category's cache subfolder name with its file extension.
 */
package com.torvavex.android.logger.cases

enum class LogDir(val dirName: String, val end: String) {
    Crash("Crash", "crash"),
    Sys("Sys", "sys"),
    Point("Point", "log");
}
