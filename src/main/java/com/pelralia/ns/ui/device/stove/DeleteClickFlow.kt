package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.model.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeleteClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: StoveMoreActivity,
    private val device: Device
) : Flow<Unit> {
    /**
     * Wraps the downstream collector so every upstream click first shows the delete confirmation
     * for this device.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(
            DeleteClickCollector(
                collector = collector,
                view = view,
                activity = activity,
                device = device
            )
        )
    }
}
