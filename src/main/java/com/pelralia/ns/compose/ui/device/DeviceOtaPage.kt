/*
 * Renders the OTA screen from the shared state's otaInfo. It wires a back callback that pops the
 * navigation stack and an upgrade callback that sends the chosen upgrade to the view model.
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
internal class DeviceOtaPage(
    private val paddingV: PaddingValues,
    private val stateDelegate: State<DeviceStateVo>,
    private val navController: NavHostController,
    private val activity: DeviceComposeActivity
) {

    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // otaInfo is read during composition, so any change to the OTA state recomposes this
        // screen.
        DeviceOTA(
            stateDelegate.value.otaInfo,
            paddingV,
            DeviceOtaPageOnBack(navController),
            DeviceOtaPageOnUpgrade(activity)
        )
    }
}
