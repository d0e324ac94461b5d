/*
 * Runs a caller-supplied Flow or callback-style producer on the task's scope (IO by default) and
 * reports its progress as ActionState values on `result`. Each run first sends Start. When
 * `timeout` is positive, a timer coroutine cancels the work job after that many milliseconds and
 * sends a failure. The work job forwards values, errors and completion, and cancels the timer each
 * time. All states pass through an unbounded channel drained by one coroutine started at
 * construction, and workJob and timeoutJob refer only to the most recent run.
 */
package com.pelralia.ns.data

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.toFail
import com.pelralia.ns.data.model.BizException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * ActionState结果封装，同时处理block的IO逻辑异步
 * @param timeout 超时时间,默认0，不设置
 *
 */
class ActionStateTask<T>(
    coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + CoroutineName("ActionStateTask") + Dispatchers.IO
    ),
    private val timeout: Long = 0
) : CoroutineScope by coroutineScope {


    //协程任务
    internal var workJob: Job? = null

    //协程任务
    internal var timeoutJob: Job? = null

    private val _result = MutableSharedFlow<ActionState<T>>()
    val result: Flow<ActionState<T>> = _result

    /**
     * Unlimited capacity means trySend never fails for lack of space while the channel is open, so
     * sendResult never suspends.
     */
    private val pending = Channel<ActionState<T>>(Channel.UNLIMITED)

    init {
        // This single drainer keeps states in send order and runs in the task's scope, so
        // cancelling that scope stops delivery.
        launch {
            for (state in pending) _result.emit(state)
        }
    }

    internal fun info(msg: String) = LogUtil.i(msg, "ActionStateTask")

    fun execute(block: Flow<T>) {
        launch {
            info("execute")
            // Start carries the hash code of the launching coroutine as its identifier.
            sendResult(ActionState.Start(this.hashCode().toString()))
            //先执行超时控制
            if (timeout > 0) {
                info(">>> startTimeout")
                // timeoutJob is launched before workJob, but workJob is assigned long before the
                // delay ends. With timeout 100, after 100 ms the work is cancelled and a failure
                // built from BizException(-1, "timeout") is sent.
                timeoutJob = launch {
                    val result = withContext(Dispatchers.Default) {
                        startTimeout()
                    }
                    workJob?.cancel()
                    sendResult(result)
                }
            }
            workJob = launch {
                info(">>> startWork")
                // Each emitted value yields Success then Completed. onCompletion also sends
                // Completed when the flow ends, fails or is cancelled.
                block
                    .onEach {
                        info("<<< startWork success $it")
                        timeoutJob?.cancel()
                        sendResult(ActionState.Success(it))
                        sendResult(ActionState.Completed)
                    }
                    .catch {
                        info("<<< startWork error $it")
                        timeoutJob?.cancel()
                        sendResult(it.toFail())
                        sendResult(ActionState.Completed)
                    }
                    .onCompletion {
                        info("<<< startWork onCompletion $it")
                        timeoutJob?.cancel()
                        sendResult(ActionState.Completed)
                    }
                    .launchIn(this)
            }

        }
    }

    /**
     * block becomes the body of a callbackFlow and sends ActionState values itself through the
     * ProducerScope. Because awaitClose suspends, the flow stays open until the block closes the
     * channel or the job is cancelled.
     */
    fun executeX(block: suspend ProducerScope<ActionState<T>>.() -> Unit) {
        launch {
            info("execute")
            sendResult(ActionState.Start(this.hashCode().toString()))
            //先执行超时控制
            if (timeout > 0) {
                info(">>> startTimeout")
                timeoutJob = launch {
                    val result = withContext(Dispatchers.Default) {
                        startTimeout()
                    }
                    workJob?.cancel()
                    sendResult(result)
                }
            }
            workJob = launch {
                info(">>> startWork")
                startWork(block)
                    .onEach {
                        info("<<< startWork success $it")
                        timeoutJob?.cancel()
                        // States from the block pass through unchanged, so the block decides when
                        // Success or Fail appear.
                        sendResult(it)
                    }
                    .catch {
                        info("<<< startWork error $it")
                        timeoutJob?.cancel()
                        sendResult(it.toFail())
                    }
                    .onCompletion {
                        info("<<< startWork onCompletion $it")
                        timeoutJob?.cancel()
                        sendResult(ActionState.Completed)
                    }
                    .launchIn(this)
            }

        }
    }

    /**
     * States are queued and emitted in order by one coroutine, so callers never wait on collectors. With no
     * replay, a state emitted while nothing collects `result` is dropped, so subscribe before
     * calling execute.
     */
    private fun sendResult(state: ActionState<T>) {
        pending.trySend(state)
    }

    /**
     * delay is cancellable, so cancelling timeoutJob stops the timer before any failure is
     * produced.
     */
    internal suspend fun startTimeout(): ActionState<T> {
        delay(timeout)
        return BizException(-1, "timeout").toFail()
    }


    internal suspend fun startWork(block: suspend ProducerScope<ActionState<T>>.() -> Unit): Flow<ActionState<T>> =
        callbackFlow {
            block()

            // This cleanup runs when the channel closes or the collector is cancelled, so the
            // timer cannot fire after the producer ends.
            awaitClose {
                info("<<< startWork awaitClose ")
                timeoutJob?.cancel()
            }

        }


    /**
     * Cancelling workJob lets its onCompletion step send Completed. The drainer and scope stay
     * alive, so the task can execute again.
     */
    fun cancel() {
        info(">>> cancel")
        timeoutJob?.cancel()
        workJob?.cancel()
    }

    private fun error(msg: String) = LogUtil.e(msg, "ActionStateTask")
}
