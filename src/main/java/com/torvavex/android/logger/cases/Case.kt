/*
 * Lifecycle contract for a monitoring unit: start watching, stop, and clear stored data.
 */
package com.torvavex.android.logger.cases

interface Case {

    /**
     * 监听别人
     */
    fun start()

    /**
     * 停止监听
     */
    fun stop()

    /**
     * 清理能清理的东西
     */
    fun clear()
}
