/*
 * Adds pause and resume by replacing the running CoroutineTask. Pause cancels the task and saves
 * its index. reStart schedules a fresh task from that saved count, reusing the same dispatcher,
 * name and block.
 */
package com.pelralia.ns.util.task

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * 可暂停的协程计时
 */
internal class PauseCoroutineTask(
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
        private val name: String = "CoroutineTask",
        private val block: (Long) -> Unit = {}
) {

    private var mCoroutineTask: CoroutineTask? = null
    private var pauseIndex = 0L

    fun pause() {
        println("pause ${mCoroutineTask?.index?.get()}")
        mCoroutineTask?.cancel()
        // With no running task this saves 0, and reStart then schedules a countdown that ends
        // without calling block.
        pauseIndex = mCoroutineTask?.index?.get() ?: 0
        mCoroutineTask = null
    }

    fun reStart() {
        println("reStart $pauseIndex")
        start(pauseIndex)
    }

    fun start(interval: Long) {
        mCoroutineTask?.cancel()
        mCoroutineTask = null
        val task = CoroutineTask(dispatcher, name)
        task.schedule(interval, block)
        mCoroutineTask = task
    }

    fun cancel() {
        mCoroutineTask?.cancel()
        mCoroutineTask = null
    }
}
