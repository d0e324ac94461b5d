package com.syrafen.mvi

interface MVIReducer<S : MVIState, A : MVIAction> {
    /**
     * Returns the next state from the current state and the action, or null to keep it; the view models call it only
     * from their collecting coroutine.
     */
    fun reduce(state: S, action: A): S?
}
