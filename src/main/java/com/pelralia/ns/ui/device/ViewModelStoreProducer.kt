/*
 * Supplies the activity's ViewModelStore, reading it from the activity each time it is invoked.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity): Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }

}
