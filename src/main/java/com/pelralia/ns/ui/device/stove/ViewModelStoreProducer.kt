/*
 * Returns the activity's ViewModelStore, read on each call, scoping view models to that activity.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
