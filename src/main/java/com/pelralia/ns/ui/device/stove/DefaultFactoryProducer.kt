/*
 * Returns the activity's default ViewModelProvider.Factory, read on each call rather than stored
 * at construction.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
