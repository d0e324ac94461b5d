/*
 * Runs execute on the dispatcher, IO by default, and returns its raw result; exceptions reach the
 * caller unchanged, with no ActionState wrapping.
 */
package com.pelralia.ns.data.usecase.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class OrgCoroutineUseCase<in P : Any, R>(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend operator fun invoke(parameters: P): R {
        return withContext(coroutineDispatcher) {
             execute(parameters)
        }
    }

    protected abstract suspend fun execute(parameters: P): R

}
