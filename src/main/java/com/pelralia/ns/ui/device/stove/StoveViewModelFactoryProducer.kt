/*
 * Returns the activity's default view-model factory on every call, so view models are built with
 * the activity's own factory.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class StoveViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
