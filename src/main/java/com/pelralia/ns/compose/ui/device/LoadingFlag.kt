/*
 * Returns the loading state's current value afresh on every call.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.MutableState

class LoadingFlag(private val loading: MutableState<Boolean>) : () -> Boolean {
    override fun invoke(): Boolean {
        return loading.value
    }
}
