/*
 * Adapts the DeviceInfo screen to a navigation destination. When invoked it passes the shared
 * padding, a back action and the product name and MAC from the current device state. The back
 * stack entry is not used.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelralia.ns.compose.ui.device.DeviceInfo

class DeviceInfoContent(
        private val paddingValues: PaddingValues,
        private val navController: NavHostController,
        private val deviceState: State<DeviceState>
) {
        @Composable
        operator fun invoke(entry: NavBackStackEntry) {
                // Reading deviceState.value here subscribes this composable, so it recomposes when
                // the product name or MAC changes.
                DeviceInfo(
                        paddingValues,
                        {
                                navController.popBackStack()
                        },
                        deviceState.value.state.deviceInfo.productName,
                        deviceState.value.state.deviceInfo.mac
                )
        }

}
