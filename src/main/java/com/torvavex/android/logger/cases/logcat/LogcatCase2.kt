/*
 * Runs logcat capture as a Case. start posts a LogcatRunnable through AbsHandler. Each parsed line
 * that passes every filter goes to the listener and, unless crash is true, into a FixArrayDeque
 * created with MAX (2000). start and stop both stop any earlier runnable and clear the cache, and
 * stop also drops the listener. clear deletes the Sys log directory on disk.
 */
package com.torvavex.android.logger.cases.logcat

import android.content.Context
import com.torvavex.android.logger.cases.AbsHandler
import com.torvavex.android.logger.cases.Case
import com.torvavex.android.logger.cases.FilePaths
import com.torvavex.android.logger.cases.LogDir
import com.torvavex.android.logger.ext.FixArrayDeque
import com.torvavex.android.logger.ext.extDeleteDirectory
import com.torvavex.android.logger.ext.ld

class LogcatCase2(val application: Context) : AbsHandler(TAG), Case {

    companion object {
        private const val MAX = 2000
        private const val TAG = "LogcatCase"
    }

    private var mOnLogChanged: ((LogLine) -> Unit)? = null

    private val mCacheList: FixArrayDeque<LogLine> = FixArrayDeque(MAX)
    private var mLoggRunnable: LogcatRunnable? = null
    private var mLogcatFilterList: MutableList<LogcatFilter> = mutableListOf(TagFilter("BuguLog", true))
    /**
     * While true, lines still reach the listener but are not cached. start resets it to false.
     */
    private var crash = true

    fun setOnLogChanged(onLogChanged: (LogLine) -> Unit) {
        mOnLogChanged = onLogChanged
    }

    /**
     * The cache is cleared whatever value is passed.
     */
    fun changeCrash(crash: Boolean) {
        this.crash = crash
        mCacheList.clear()
    }

    fun getCacheList(): List<LogLine> {
        return mCacheList.toList(true)
    }

    /**
     * A line is kept only if every filter accepts it. The first rejection returns false without
     * checking the rest.
     */
    private fun requestFilter(logLine: LogLine): Boolean {
        for (filter in mLogcatFilterList) {
            if (!filter.validate(logLine)) {
                return false
            }
        }
        return true
    }

    override fun start() {
        ld(">>> LogcatCase | start")
        crash = false
        // stop only sets a flag. The old loop ends at its next read, so for a short time two
        // runnables can be reading.
        mLoggRunnable?.stop()
        mLoggRunnable = null
        mCacheList.clear()
        val loggRunnable = LogcatRunnable({ logLine ->
            if (requestFilter(logLine)) {
                mOnLogChanged?.invoke(logLine)
                addToCache(logLine)
            }
        }, object : LogcatParser {
            override fun parse(text: String): LogLine? {
                return try {
                    DefaultLogcatParse().parse(text)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        })
        mLoggRunnable = loggRunnable
        post(loggRunnable)
    }

    private fun addToCache(logLine: LogLine) {
        if (crash) return
        mCacheList.add(logLine)
    }


    override fun stop() {
        ld(">>> LogcatCase | stop")
        try {
            mCacheList.clear()
            mLoggRunnable?.stop()
            mLoggRunnable = null
            onHandlerClear()
            mOnLogChanged = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun clear() {
        extDeleteDirectory(FilePaths.generateLogDir(application, LogDir.Sys))
    }


}
