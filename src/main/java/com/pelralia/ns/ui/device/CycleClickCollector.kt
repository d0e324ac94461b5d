/*
 * Turns each click into a request to flip the device's cycle setting. When checkBeforeSet returns
 * false and the device is cycle-compatible, it sends ChangedCycle to the view model; every branch
 * then forwards the click.
 */
package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanelViewModel
import kotlinx.coroutines.flow.FlowCollector

class CycleClickCollector(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        (view as ConstraintLayout).let {
            // This check comes before the compatibility check, so an unsupported device shows no
            // toast while checkBeforeSet returns true.
            if (!DevicePanelActivity.checkBeforeSet()) {
                if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                    // Sends the opposite of the stored flag, so cycle true gives
                    // ChangedCycle(false); a null detail sends nothing.
                    CurrentDeviceManager.requestDevice().detail?.let { detail ->
                        activity.viewModel.sendIntent(
                            DevicePanelViewModel.Intent.ChangedCycle(!detail.cycle)
                        )
                    }
                } else {
                    activity.toast("该产品不支持循环功能")
                }
            }
        }
        collector.emit(value)
    }

}
