/*
 * On each click, toggles the current device's cycle setting when both checkBeforeSet and the
 * device's cycle support allow it, and it forwards Unit in every case.
 */
package com.pelralia.ns.ui.device

import android.view.View

import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel

import kotlinx.coroutines.flow.FlowCollector

class InitViewLambda16Clicks2Collector<T>(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A true result from checkBeforeSet blocks the whole action and shows no toast.
        if (!DevicePanelProduct02Activity.checkBeforeSet()) {
            if (!CurrentDeviceManager.requestDevice().isCycleCompat()) {
                activity.toast("该产品不支持循环功能")
            } else {
                // Sends the negation of the current cycle flag. A null detail or cycle sends
                // nothing.
                CurrentDeviceManager.requestDevice().detail?.cycle?.let { cycle ->
                    activity.viewModel.sendIntent(
                        DevicePanel02ViewModel.Intent.ChangedCycle(
                            !cycle
                        )
                    )
                }
            }
        }
        collector.emit(Unit)
    }
}
