package com.syrafen.mvi

import kotlinx.coroutines.CoroutineScope

/**
 * Side-effect stage of [MVIViewModel]: gets every action with the state at dispatch time and may
 * send follow-up actions through the dispatcher the view model sets.
 */
abstract class MVIMiddleware<S : MVIState, A : MVIAction> {

    private var dispatcher: MVIDispatcher<A>? = null

    fun setDispatcher(dispatcher: MVIDispatcher<A>) {
        this.dispatcher = dispatcher
    }

    abstract fun process(state: S, action: A, coroutineScope: CoroutineScope)

    protected fun dispatch(action: A) {
        dispatcher?.dispatch(action)
    }

    open fun onCleared() {
        dispatcher = null
    }
}
