/*
 * Supplies the activity's default ViewModel factory on demand, reading it from the owner each time
 * it is invoked.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(private val owner: ComponentActivity) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return owner.defaultViewModelProviderFactory
    }

}
