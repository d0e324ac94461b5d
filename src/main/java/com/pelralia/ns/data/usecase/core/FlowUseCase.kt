/*
 * execute builds the state flow, and flowOn runs it on the dispatcher. Any upstream exception
 * becomes one final toFail state, so collectors get a failure state instead of an exception.
 */
package com.pelralia.ns.data.usecase.core

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.toFail
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

abstract class FlowUseCase<in P : Any, R: Any>(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    operator fun invoke(parameters: P): Flow<ActionState<R>> {
        return execute(parameters)
            .catch { emit(it.toFail()) }
            .flowOn(dispatcher)
    }

    protected abstract fun execute(parameters: P): Flow<ActionState<R>>
}
