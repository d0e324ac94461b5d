/*
 * Supplies the activity's ViewModelStore on demand, reading it from the owner each time it is
 * invoked.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val owner: ComponentActivity) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return owner.viewModelStore
    }

}
