/*
 * Supplies the creation extras used to build a ViewModel, preferring a caller-given producer and
 * otherwise using the activity's defaults.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?,
                             private val owner: ComponentActivity) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // The activity defaults are used both when no producer is given and when the producer
        // returns null.
        return extrasProducer?.invoke() ?: owner.defaultViewModelCreationExtras
    }

}
