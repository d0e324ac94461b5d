/*
 * Wraps an activity as a zero-argument function that returns, on every call, that activity's
 * default ViewModelProvider.Factory.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
