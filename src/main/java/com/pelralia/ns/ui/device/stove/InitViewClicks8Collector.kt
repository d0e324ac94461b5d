package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

class InitViewClicks8Collector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        with(activity) {
            if (checkBeforeDoAction()) {
                (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                    it.tslGetter()?.let { tslGetter ->
                        val powerState = tslGetter.tryGetPowerStateBooleanValue()
                        // Requests the opposite of the reported power state, so a device that is
                        // off is opened and one that is on is closed.
                        setOpen(!powerState)
                    }
                }
            }
        }
        // This is emitted even when the check fails or no device data is present.
        return downstream.emit(Unit)
    }
}
