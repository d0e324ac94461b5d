/*
 * Hands out the activity's ViewModelStore through a function type. The store is read from the
 * activity on every invoke.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 参照[androidx.activity.viewModels]
 */

class StoveAdvanceViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
