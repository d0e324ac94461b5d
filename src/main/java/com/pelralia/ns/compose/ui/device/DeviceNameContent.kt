/*
 * Serves as the navigation destination for editing the device nickname. DeviceName is seeded with
 * the current nickName, and back pops the stack. Save checks the input before sending
 * SetDeviceName to the view model.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo

class DeviceNameContent(
    private val paddingValues: PaddingValues,
    private val state: State<DeviceStateVo>,
    private val navController: NavHostController,
    private val activity: DeviceComposeActivity
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(p1: NavBackStackEntry) {
        val nickName = state.value.deviceInfo.nickName
        DeviceName(paddingValues, nickName, {
            navController.popBackStack()
        }, {
            // An empty name shows a toast and returns from the lambda only, so the screen stays
            // open; a name made only of spaces passes this check.
            if(it.isEmpty()) {
                ToastUtil.toast("请输入名称")
                return@DeviceName
            }
            // The intent goes to the activity's view model, which outlives this destination,
            // before the screen closes.
            activity.viewModel.sendIntent(DeviceComposeContract.Intent.SetDeviceName(it))
            navController.popBackStack()
        })
    }
}
