package com.pelralia.ns

/**
 * Logger tag that runs its task by itself: the task starts with the first entry and is closed
 * (and a new one begun with the next entry) after [maxCount] entries, so no caller has to call
 * start/stop.
 */
abstract class AutoTag(private val maxCount: Int) : BuguLoggerTag {

    private var count = 0

    override fun add(msgTag: String, msg: String) {
        if (!getDebug()) return
        printLog(msgTag, msg)
    }

    open fun printLog(msgTag: String, msg: String) {
        synchronized(this) {
            if (count == 0) start()
            super.add(msgTag, msg)
            count++
            if (count >= maxCount) {
                stop()
                count = 0
            }
        }
    }
}
