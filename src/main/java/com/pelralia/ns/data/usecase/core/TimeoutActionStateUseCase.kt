/*
 * Runs a subclass's executeTimeout inside an ActionStateUseCase while a timer of timeout
 * milliseconds runs next to it. invoke passes parameters to the inner use case. Its execute starts
 * the timer, runs the work, and then cancels the timer whether the work returns or throws. The
 * newest timer is kept in a field so that exit can cancel it from outside.
 */
package com.pelralia.ns.data.usecase.core

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.TimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

/**
 * 监听超时
 */
abstract class TimeoutActionStateUseCase<P : Any, R : Any>(
    private val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + CoroutineName("") + Dispatchers.IO),
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val timeout: Long
) : CoroutineScope by coroutineScope {

    /**
     * Overwritten on every run, so exit only reaches the timer of the latest call.
     */
    private var timeoutJob: Job? = null

    /**
     * 超时或者 代码块执行异常 的时候都会throw
     */
    protected abstract suspend fun ProducerScope<ActionState<R>>.executeTimeout(
        parameters: P
    ): R

    operator fun invoke(parameters: P): Flow<ActionState<R>> = actionStateUseCase.invoke(parameters)


    private val actionStateUseCase: ActionStateUseCase<P, R> =
        object : ActionStateUseCase<P, R>(dispatcher) {
            override suspend fun ProducerScope<ActionState<R>>.execute(
                parameters: P
            ): R {
                // The timer is launched in the producer scope. If the work outlasts timeout (for
                // example 5000 ms of work against a 3000 ms limit), the timer's TimeoutException
                // fails that scope. The error call here resolves to this package's logging
                // function, not the standard library's throwing one.
                val job = launch {
                    info(">>>[TimeoutActionStateUseCase]timeout start...")
                    delay(timeout)
                    error("<<<[TimeoutActionStateUseCase]timeout!")
                    throw TimeoutException("timeout")
                }

                timeoutJob = job
                info(">>>[TimeoutActionStateUseCase]work start... ")

                return try {
                    //do work
                    executeTimeout(parameters)
                } finally {
                    // This runs on both success and failure, so work that has finished can never
                    // later report a timeout.
                    job.cancel()
                    info("<<<[TimeoutActionStateUseCase]work done!")
                }
            }
        }

    /**
     * Stops a pending timer without touching the work itself; any exception from cancel is only
     * printed.
     */
    open fun exit() {
        try {
            timeoutJob?.cancel()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
