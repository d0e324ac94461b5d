/*
 * Runs a state loop in which dispatch queues each action with a snapshot of the current state in a
 * shared flow buffered to 64. One viewModelScope coroutine passes each queued action to every
 * middleware in list order, then to the reducer, whose non-null result becomes the new state.
 * Middlewares get this view model as their dispatcher on construction and are notified when it is
 * cleared.
 */
package com.syrafen.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

open class MVIViewModel<S : MVIState, in A : MVIAction>(
    private val reducer: MVIReducer<S, A>,
    private val middlewares: List<MVIMiddleware<S, A>> = emptyList(),
    initialState: S
) : ViewModel(),
    MVIDispatcher<A> {

    /**
     * Pairs an action with the state current at dispatch, which middlewares receive even if
     * earlier queued actions have since changed the state.
     */
    private data class ActionImpl <S: MVIState, A: MVIAction>(val state:S,val action:A)

    private val actions = MutableSharedFlow<ActionImpl<S,A>>(extraBufferCapacity = BufferSize)

    val state = MutableStateFlow(initialState)


    init {


        middlewares.forEach {
            it.setDispatcher(this)
        }

        viewModelScope.launch {
            actions.onEach { impl ->

                middlewares.forEach {
                    it.process(impl.state, impl.action, viewModelScope)
                }
                // The reducer instead sees the state at processing time, after every earlier
                // queued action has been applied.
                reducer.reduce(state.value, impl.action)?.let { s ->
                    state.value = s
                }
            }.collect()
        }

    }

    override fun dispatch(action: A) {
        // tryEmit never suspends; when 64 unconsumed actions are already buffered it returns false
        // and error throws IllegalStateException.
        if (!actions.tryEmit(ActionImpl(state.value,action))) {
            error("MVI action buffer overflow >$BufferSize")
        }
    }

    override fun onCleared() {
        super.onCleared()
        middlewares.forEach {
            it.onCleared()
        }
    }

    companion object {
        const val BufferSize = 64
    }
}
