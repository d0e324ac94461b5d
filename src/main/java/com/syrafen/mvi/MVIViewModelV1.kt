/*
 * Keeps state without middlewares: subclasses dispatch actions into a shared flow buffered to 64,
 * and a viewModelScope coroutine reduces them one at a time, publishing each non-null reducer
 * result as the new state.
 */
package com.syrafen.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@Deprecated("delete", replaceWith = ReplaceWith("MVIViewModel"))
open class MVIViewModelV1<S : MVIState, A : MVIAction>(
    private val reducer: MVIReducer<S, A>,
    initialState: S
) : ViewModel() {
    private val actions = MutableSharedFlow<A>(extraBufferCapacity = MVIViewModel.BufferSize)

    val state = MutableStateFlow(initialState)

    init {
        viewModelScope.launch {
            actions.collect { action ->
                reducer.reduce(state.value, action)?.let {
                    state.value = it
                }
            }
        }
    }

    protected fun dispatch(action: A) {
        // Fails fast instead of suspending: a full buffer makes error throw IllegalStateException
        // to the dispatching subclass.
        if (!actions.tryEmit(action)) {
            error("MVI action buffer overflow >${MVIViewModel.BufferSize}")
        }
    }
}
