/*
 * Contract for a log producer bound to a LogContext that accepts BuguLog records between start and
 * stop.
 */
package com.torvavex.android.logger.main

import com.torvavex.android.logger.data.BuguLog

interface IProducer {
    val context : LogContext

    fun produce(buguLog: BuguLog)
    fun start()
    fun stop()
}
