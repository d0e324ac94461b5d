/*
 * Counts down once per second on a coroutine, passing each count from the starting interval down
 * to 1 to the block, then stops. The count is kept in the shared atomic index. Index is
 * decremented before each call, so a reader sees the next value still to come.
 */
package com.pelralia.ns.util.task

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 协程方式的倒计时
 */
internal class CoroutineTask(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        name: String = "CoroutineTask"
) : Task {

    /**
     * cancel() cancels this scope, which stops every countdown scheduled on this instance.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob() + CoroutineName(name))
    override val index: AtomicLong = AtomicLong(0)

    override fun schedule(interval: Long, block: (Long) -> Unit) {
        scope.launch {
            index.set(interval)
            while (isActive) {
                val i = index.get()
                //先取当前值再递减
                index.decrementAndGet()
                //检查,<=0的不处理
                if (i <= 0) return@launch
                block.invoke(i)
                delay(1000)
            }
        }
    }

    override fun cancel() {
        scope.cancel()
    }
}
