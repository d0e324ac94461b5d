/*
 * Supplies CreationExtras for creating a ViewModel, preferring the producer passed in and
 * otherwise using the activity's defaults.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?,private val activity: ComponentActivity) :
    Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A null producer and a producer returning null both lead to the defaults.
        return (extrasProducer?.invoke()) ?: activity.defaultViewModelCreationExtras
    }
}
