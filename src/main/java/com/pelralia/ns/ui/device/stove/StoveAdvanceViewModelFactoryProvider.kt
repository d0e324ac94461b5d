/*
 * Exposes the activity's default ViewModel factory through a function type, so callers expecting a
 * factory producer can take it.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * 参照[androidx.activity.viewModels]
 */

class StoveAdvanceViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The factory is read from the activity on each call, not captured when this provider is
        // built.
        return activity.defaultViewModelProviderFactory
    }
}
