/*
 * Turns one suspending call into a Flow of lifecycle states: Start, then Success holding the
 * result and parameters or a toFail state, then Completed, then the channel closes. execute runs
 * on the dispatcher and can send its own intermediate states through the producer scope.
 */
package com.pelralia.ns.data.usecase.core

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.toFail
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

abstract class ActionStateUseCase<P : Any, R: Any>(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    operator fun invoke(parameters: P): Flow<ActionState<R>> {
        info("********************************")
        return callbackFlow {
            info(">>>start")
            safeSend(ActionState.Start(""))
            try {
                info(">>>try")
                val result = withContext(dispatcher) {
                    // A throw from execute skips this Success and the send after it, so the catch
                    // sends the toFail state instead.
                    ActionState.Success(execute(parameters), "", parameters)
                }
                info(">>>try end")
                safeSend(result)
            } catch (exception: Throwable) {
                error(">>>catch:${exception.message}")
                // 将异常转换为失败状态发送
                safeSend(exception.toFail())
            } finally {
                info(">>>finally")
                safeSend(ActionState.Completed)
                close()
            }
            // callbackFlow requires its block to end in awaitClose, and the channel is already
            // closed here, so this returns at once.
            awaitClose {  }
        }
    }

    @Throws(Exception::class)
    protected abstract suspend fun ProducerScope<ActionState<R>>.execute(parameters: P): R
}
