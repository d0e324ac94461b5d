/*
 * A collector that turns every upstream value of any type into Unit and forwards it, with no other
 * action.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class PassThroughClickCollector<T>(
        private val collector: FlowCollector<Unit>,
        private val view: View
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(Unit)
    }
}
