/*
 * Runs a suspending call that yields an XResult and sends its outcome into this producer's channel
 * as an ActionState, turning failures into the state from toFail.
 */
package com.pelralia.ns.base

import com.pelralia.ns.data.model.XResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

suspend inline fun <T> ProducerScope<ActionState<T>>.handleXResult(crossinline block:suspend ()->XResult<T>){
    val apiResult = block()
    when(apiResult){
        is XResult.Fail->{
            trySendBlocking(apiResult.error.toFail())
        }
        is XResult.Success->{
            trySendBlocking(ActionState.Success(apiResult.data))
        }
    }
}
