/*
 * Wraps an activity as a zero-argument function returning that activity's ViewModelStore, read
 * anew on each call.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class DefaultViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
