/*
 * Routes action states to caller-supplied callbacks. ActionParamState values go through consume,
 * whose scope callbacks receive both the scope and the state. ActionState flows are collected in a
 * LifecycleOwner's lifecycleScope, and each emission is passed to handleActionState, which builds
 * a fresh ActionStateBuilder and calls the handler for that subtype. The remaining helpers
 * classify, convert or describe states, and parseException turns a Throwable into a failure
 * message.
 */
@file:JvmName("ActionStateKt")

package com.pelralia.ns.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.data.parseException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

inline fun <REQ : Any, RESP : Any> ActionParamState<out REQ, out RESP>.consume(
    block: ActionParamStateScope<REQ, RESP>.() -> Unit,
) {
    // A new scope is made for each call, so handlers from one consume call never leak into the
    // next; clear() empties it once the matching handler has run.
    val topScope = ActionParamStateScopeInternal<REQ, RESP>()
    block(topScope)
    when (this) {
        is ActionParamState.Completed -> {
            // Action Completed
            topScope.onCompleted?.invoke(topScope, this)
        }
        is ActionParamState.Fail -> {
            topScope.onFail?.invoke(topScope, this)
        }
        is ActionParamState.Idle -> {
            topScope.onIdle?.invoke(topScope, this)
        }
        is ActionParamState.Progress -> {
            topScope.onProgress?.invoke(topScope, this)
        }
        is ActionParamState.Start -> {
            topScope.onStart?.invoke(topScope, this)
        }
        is ActionParamState.Success -> {
            topScope.onSuccess?.invoke(topScope, this)
        }
    }
    topScope.clear()
}


/**
 * Only Start and Progress count as loading; for example, Fail, Success or Completed all return
 * false.
 */
fun <REQ, RESP> ActionParamState<out REQ, out RESP>.isLoading(): Boolean {
    return when (this) {
        is ActionParamState.Completed -> {
            false
        }
        is ActionParamState.Fail -> {
            false
        }
        is ActionParamState.Idle -> {
            false
        }
        is ActionParamState.Progress -> {
            true
        }
        is ActionParamState.Start -> {
            true
        }
        is ActionParamState.Success -> {
            false
        }
    }

}


/**
 * The Throwable is kept as the cause next to the parsed message, and handleResult is passed
 * through to parseException unchanged.
 */
fun Throwable.toFail(handleResult: Boolean = true): ActionState.Fail {
    return ActionState.Fail(parseException(this, handleResult), this)
}

/**
 * An explicit msg wins; an empty msg falls back to parsing the cause, and with no cause the result
 * is an empty string.
 */
val ActionState.Fail.displayMsg: String
    get() {
        return if (msg.isNotEmpty()) {
            msg
        } else cause?.let { parseException(it) } ?: ""
    }


/**
 * Only Success data goes through block; other states are rebuilt with the same fields. An
 * Exception thrown by block comes back as a Fail instead of propagating to the caller.
 */
fun <T, R> ActionState<T>.convert(block: (T) -> R): ActionState<R> {
    return when (this) {
        ActionState.Completed -> ActionState.Completed
        is ActionState.Fail -> ActionState.Fail(this.msg, this.cause)
        ActionState.Idle -> ActionState.Idle
        is ActionState.Progress -> ActionState.Progress(this.progress)
        is ActionState.Start -> ActionState.Start(this.msg)
        is ActionState.Success -> {
            try {
                ActionState.Success(block(this.data))
            } catch (e: Exception) {
                e.toFail()
            }
        }
    }
}


internal fun <T> handleActionState(
    it: ActionState<T>,
    builderBlock: (ActionStateBuilder<T>) -> Unit,
) {
    // A builder is created per emitted state, so the callbacks are registered again every time and
    // a state without a handler is simply ignored.
    val actionBuilder = ActionStateBuilder<T>()
    builderBlock(actionBuilder)
    when (it) {
        is ActionState.Idle -> {
            actionBuilder.onIdle?.invoke(it)
        }
        is ActionState.Start -> {
            actionBuilder.onStart?.invoke(it)
        }
        is ActionState.Success -> {  //支持隐式智能转换
            actionBuilder.onSuccess?.invoke(it)
        }
        is ActionState.Fail -> {
            actionBuilder.onFail?.invoke(it)
        }
        is ActionState.Progress -> {
            actionBuilder.onProgress?.invoke(it)
        }
        is ActionState.Completed -> {
            actionBuilder.onCompleted?.invoke(it)
        }
    }
}


/**
 * Unlike the started and resumed variants, this one returns the Job, so the caller can cancel
 * collection before the lifecycle scope ends.
 */
fun <T> Flow<ActionState<T>>.consumeWhenCreated(
    lifecycleOwner: LifecycleOwner,
    builderBlock: ActionStateBuilder<T>.() -> Unit
): Job = lifecycleOwner.lifecycleScope.launchWhenCreated {
    this@consumeWhenCreated.collect {
        handleActionState(it, builderBlock)
    }
}

fun <T> Flow<ActionState<T>>.consumeWhenStarted(
    lifecycleOwner: LifecycleOwner,
    builderBlock: ActionStateBuilder<T>.() -> Unit
) {
    lifecycleOwner.lifecycleScope.launchWhenStarted {
        this@consumeWhenStarted.collect {
            handleActionState(it, builderBlock)
        }
    }
}

fun <T> Flow<ActionState<T>>.consumeWhenResumed(
    lifecycleOwner: LifecycleOwner,
    builderBlock: ActionStateBuilder<T>.() -> Unit
) {
    lifecycleOwner.lifecycleScope.launchWhenResumed {
        this@consumeWhenResumed.collect {
            handleActionState(it, builderBlock)
        }
    }
}
