/*
 * Returns the activity's default ViewModelProvider factory on each call, as a deferred factory
 * producer.
 */
package com.pelralia.ns.compose.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
