/*
 * Supplies ViewModel creation extras on demand as a plain function value, preferring the caller's
 * producer over the activity's defaults.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 参照[androidx.activity.viewModels]
 */

class StoveAdvanceCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The activity defaults are used only when no producer was given, since the producer's
        // result cannot be null.
        return extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
