/*
 * Dispatches a tapped bottom action by its deviceFeature. Two features send toggle intents to the
 * activity's view model, one shows a toast, and one opens the statistics screen. All other
 * features are ignored.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.State
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.isEmpty
import com.pelralia.ns.ui.device.splus.StatisticalDataActivity

internal class DeviceOnAction(private val activity: DeviceComposeActivity, private val stateDelegate: State<DeviceStateVo>) : (BottomActionData, DeviceStateVo) -> Unit {

    override fun invoke(action: BottomActionData, stateSnapshot: DeviceStateVo) {
        when (action.deviceFeature) {
            DeviceFeatureData.XunHuan -> {
                // Sends the opposite of the current open flag, so an action shown as open (true)
                // sends SetCycle(false).
                activity.viewModel.sendIntent(DeviceComposeContract.Intent.SetCycle(!action.open))
            }
            DeviceFeatureData.SiJiHenWen -> {
                activity.viewModel.sendIntent(DeviceComposeContract.Intent.SetSiJiHenWen(!action.open))
            }
            DeviceFeatureData.YuYue -> {
                // Reads the live stateDelegate rather than stateSnapshot. Any non-empty tips show
                // a fault toast instead of acting.
                if (!stateDelegate.value.tips.isEmpty()) ToastUtil.toast("设备故障，请勿操作。") else ToastUtil.toast("todo预约")
            }
            DeviceFeatureData.Select -> {
                StatisticalDataActivity.jump(activity, true)
            }
            else -> {}
        }
    }
}
