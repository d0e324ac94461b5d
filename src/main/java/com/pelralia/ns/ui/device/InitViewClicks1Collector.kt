/*
 * On each upstream emission, sends a ChangedZenJia(true) intent to the activity's view model, then
 * emits Unit downstream.
 */
package com.pelralia.ns.ui.device

import android.view.View

import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel

import kotlinx.coroutines.flow.FlowCollector

class InitViewClicks1Collector<T>(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        activity.viewModel.sendIntent(
            DevicePanel02ViewModel.Intent.ChangedZenJia(
                true
            )
        )
        // Unit is forwarded whatever the value type, so downstream sees only a plain click signal.
        collector.emit(Unit)
    }
}
