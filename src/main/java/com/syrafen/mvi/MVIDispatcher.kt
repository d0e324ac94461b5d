package com.syrafen.mvi

interface MVIDispatcher< A : MVIAction> {
    fun dispatch(action: A)
}
