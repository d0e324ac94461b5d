/*
 * On each click event, asks the activity's view model to set the current device's switch to the
 * opposite state, then forwards Unit downstream.
 */
package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanelViewModel
import kotlinx.coroutines.flow.FlowCollector

class SwitchClickCollector constructor(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        val layout: ConstraintLayout = view as ConstraintLayout
        val deviceDetail = CurrentDeviceManager.requestDevice().detail
        // With no device detail, no intent is sent, but the event is still forwarded.
        deviceDetail?.let {
            // The intent carries the inverse of the detail's switch; the detail itself is not
            // changed here.
            val newState = !it.switch
            LogUtil.e("ccccccc","点击时 ${CurrentDeviceManager.requestDevice().from}")
            activity.viewModel.sendIntent(DevicePanelViewModel.Intent.ChangedSwitch(newState))
        }
        collector.emit(Unit)
    }
}
