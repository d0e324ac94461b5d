/*
 * Supplies the activity's ViewModelStore on demand, scoping the resulting ViewModels to that
 * activity.
 */
package com.pelralia.ns.compose.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
