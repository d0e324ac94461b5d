/*
 * Handles bottom-bar feature taps on the device page by dispatching on action.deviceFeature. Two
 * toggles go to the activity's view model, Select opens the statistical data screen, and YuYue
 * only shows a toast whose text depends on whether the current state carries tips.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.runtime.State

import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.isEmpty
import com.pelralia.ns.ui.device.splus.StatisticalDataActivity

internal class DeviceActionCallback(
    val activity: DeviceComposeActivityV2,
    val state: State<DeviceState>,
) : (BottomActionData, DeviceStateVo) -> Unit {
    override fun invoke(action: BottomActionData, stateSnapshot: DeviceStateVo) {
        when (action.deviceFeature) {
            DeviceFeatureData.XunHuan -> {
                // Sends the negation of open, so tapping an item that reports open = true asks the
                // view model for false.
                activity.viewModel.onSetCycle(!action.open)
            }

            DeviceFeatureData.SiJiHenWen -> {
                activity.viewModel.onSetSiJiHenWen(!action.open)
            }

            DeviceFeatureData.Select -> {
                StatisticalDataActivity.jump(activity, true)
            }

            DeviceFeatureData.YuYue -> {
                // Reads tips from the shared State when the tap happens; any non-empty tips choose
                // the second toast.
                if (state.value.state.tips.isEmpty()) {
                    ToastUtil.toast("todo预约")
                } else {
                    ToastUtil.toast("设备故障，请勿操作。")
                }
            }

            else -> Unit
        }
    }
}
