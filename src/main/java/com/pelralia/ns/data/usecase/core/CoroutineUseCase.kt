/*
 * Runs execute on the dispatcher, IO by default, and turns the outcome into one ActionState:
 * Success with the result, or the toFail form of any Throwable. Because of this, invoke never
 * throws to its caller.
 */
package com.pelralia.ns.data.usecase.core

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.toFail
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class CoroutineUseCase<P : Any, R : Any>(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend operator fun invoke(parameters: P): ActionState<R> {
        return try {
            withContext(coroutineDispatcher) {
                 val result: R = execute(parameters)
                 ActionState.Success(result)
            }
        } catch (throwable: Throwable) {
            throwable.toFail()
        }
    }

    protected abstract suspend fun execute(parameters: P): R

}
