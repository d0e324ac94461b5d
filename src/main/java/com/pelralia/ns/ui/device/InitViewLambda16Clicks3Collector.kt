/*
 * Unless checkBeforeSet returns true, sends the inverse of the current device's eco flag to the
 * view model, then emits Unit.
 */
package com.pelralia.ns.ui.device

import android.view.View

import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel

import kotlinx.coroutines.flow.FlowCollector

class InitViewLambda16Clicks3Collector<T>(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (!DevicePanelProduct02Activity.checkBeforeSet()) {

            // No support check is made here, unlike cycle. A null detail or eco flag skips the
            // intent.
            CurrentDeviceManager.requestDevice().detail?.eco?.let { eco ->
                activity.viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedEco(!eco))
            }
        }
        collector.emit(Unit)
    }
}
