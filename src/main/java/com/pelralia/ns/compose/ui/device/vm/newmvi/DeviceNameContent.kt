/*
 * Adapts the DeviceName screen to a navigation destination, seeded with the device's current
 * nickname. On save, an empty name shows a toast and keeps the screen open. Any other name goes to
 * the view model, and then the screen pops off the stack.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.ui.device.DeviceName

class DeviceNameContent(
        private val paddingValues: PaddingValues,
        private val deviceState: State<DeviceState>,
        private val navController: NavHostController,
        private val activity: DeviceComposeActivityV2,
) {
        @Composable
        operator fun invoke(entry: NavBackStackEntry) {
                val deviceName = deviceState.value.state.deviceInfo.nickName
                DeviceName(
                        paddingValues,
                        deviceName,
                        {
                                navController.popBackStack()
                        },
                        {
                                // Only the empty string is rejected; whitespace-only names pass
                                // through.
                                if (it.isEmpty()) {
                                        ToastUtil.toast("请输入名称")
                                        // Leaves only this lambda, so there is no view model call
                                        // and no navigation.
                                        return@DeviceName
                                }
                                // The name is handed to the view model before popping, so the
                                // request is issued even though this screen leaves.
                                activity.viewModel.onSetDeviceName(it)
                                navController.popBackStack()
                        }
                )
        }
}
