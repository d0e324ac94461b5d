/*
 * Accepts actions of type A; MVIViewModel implements it to queue them for middlewares and the
 * reducer.
 */
package com.syrafen.mvi

interface MVIDispatcher<in A : MVIAction> {
    fun dispatch(action: A)
}
