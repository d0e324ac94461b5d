/*
 * Composable content for the OTA destination, which hands the current otaInfo from the shared
 * state to DeviceOTA along with a back action on the nav controller and an upgrade action built
 * from the activity.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pelralia.ns.compose.ui.device.DeviceOTA

internal class DeviceOtaRoute(
    val paddingValues: PaddingValues,
    val state: State<DeviceState>,
    val navController: NavHostController,
    val activity: DeviceComposeActivityV2,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) {
        DeviceOTA(
            otaState = state.value.state.otaInfo,
            paddingValues = paddingValues,
            onBack = OtaPopBackAction(navController),
            onStartUpgrade = OtaUpgradeAction(activity)
        )
    }
}
