/*
 * Contract for a log consumer that is bound to a LogContext and driven by start and stop.
 */
package com.torvavex.android.logger.main

interface IConsumer {
    val context : LogContext
    fun start()
    fun stop()
}
