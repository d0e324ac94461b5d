/*
 * An operation's state: idle, in progress with a progress value, failed with its error, or
 * succeeded; isProcessing is true for any Processing state.
 */
package com.pelralia.ns.ui.device.splus.vo

sealed class UIState {
    object Idle : UIState()
    data class Processing(val progress: Int = 0) : UIState()
    data class Fail(val e: Throwable) : UIState()
    object Success : UIState()
}

val UIState.isProcessing: Boolean
    get() = this is UIState.Processing
