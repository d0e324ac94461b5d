/*
 * Renders the device info screen, handing DeviceInfo the product name and MAC address from the
 * shared device state, plus a PopBackAction built on navController.
 */
package com.pelralia.ns.compose.ui.device

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo

@SuppressLint("ComposableNaming")
internal class DeviceInfoPage(
    private val paddingV: PaddingValues,
    private val navController: NavHostController,
    private val stateDelegate: State<DeviceStateVo>
) {

    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // Reading stateDelegate.value during composition subscribes this screen to the state, so a
        // new DeviceStateVo recomposes it with a fresh name and MAC.
        DeviceInfo(
            paddingV,
            PopBackAction(navController),
            stateDelegate.value.deviceInfo.productName,
            stateDelegate.value.deviceInfo.mac
        )
    }
}
