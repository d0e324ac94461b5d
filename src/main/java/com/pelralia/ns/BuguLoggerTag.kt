/*
 * Gives tag objects default helpers that log timestamped points, open a task, or cancel it in
 * BuguLoggers under getLogTag. Every helper returns early when getDebug is false.
 */
package com.pelralia.ns

import com.torvavex.android.logger.BuguLoggers
import com.torvavex.android.logger.cases.point.Point

interface BuguLoggerTag {

    fun getLogTag(): String

    fun getDebug(): Boolean {
        return true
    }

    fun add(msgTag: String, msg: String) {
        if (!getDebug()) return
        BuguLoggers.addCustomByTag(getLogTag(), Point(System.currentTimeMillis(), msgTag, msg))
    }

    fun start() {
        if (!getDebug()) return
        BuguLoggers.newTask(getLogTag())
    }

    fun stop() {
        if (!getDebug()) return
        BuguLoggers.cancelTaskByTag(getLogTag())
    }

}
