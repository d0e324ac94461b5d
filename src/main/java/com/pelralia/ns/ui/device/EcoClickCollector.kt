/*
 * Toggles the device's eco setting on each click when checkBeforeSet returns false, and then
 * forwards the click. Unlike the cycle handler, it has no compatibility check and no toast.
 */
package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanelViewModel
import kotlinx.coroutines.flow.FlowCollector

class EcoClickCollector(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        (view as ConstraintLayout).let {
            if (!DevicePanelActivity.checkBeforeSet()) {
                // Sends the negated stored flag, so eco false gives ChangedEco(true); nothing is
                // sent while detail is null.
                CurrentDeviceManager.requestDevice().detail?.let { detail ->
                    activity.viewModel.sendIntent(
                        DevicePanelViewModel.Intent.ChangedEco(!detail.eco)
                    )
                }
            }
        }
        collector.emit(value)
    }

}
