/*
 * Builds the device navigation graph. When it is invoked with a NavGraphBuilder, it registers six
 * composable destinations: the main device page and the more, name, info, OTA and help screens.
 * The constructor gathers the callbacks, the shared device state, the activity, the nav
 * controller, a coroutine scope and the bottom sheet state. Each screen gets only the subset it
 * needs. Each destination's content lambda builds a fresh page object and invokes it with the back
 * stack entry.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.TipsData
import kotlinx.coroutines.CoroutineScope

internal class DeviceNavHost(
    private val paddingV: PaddingValues,
    private val onBack: () -> Unit,
    private val onRight: () -> Unit,
    private val onAction: (BottomActionData, DeviceStateVo) -> Unit,
    private val onPowerAction: (Boolean) -> Unit,
    private val onTemperatureAction: (tem: Float) -> Unit,
    private val onErrorAction: (error: TipsData) -> Unit,
    private val onPreChanged: suspend () -> Boolean,
    private val stateDelegate: State<DeviceStateVo>,
    private val activity: DeviceComposeActivity,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
) : (NavGraphBuilder) -> Unit {

    /**
     * Every route except the main one is a plain string literal. Navigate calls elsewhere must use
     * exactly the same strings, such as "DeviceOTA", or the destination is not found.
     */
    override operator fun invoke(navHost: NavGraphBuilder) {
        // DeviceMainPage
        navHost.composable(
            NavHostDest.Device.destination,
            content = {
                DevicePageContent(
                    paddingV, onBack, onRight, onAction, onPowerAction, onTemperatureAction, onErrorAction, onPreChanged, stateDelegate
                )(it)
            }
        )
        // DeviceMore
        navHost.composable(
            "DeviceMore",
            content = { DeviceMoreContent(paddingV, activity, stateDelegate, navController, coroutineScope, bottomSheetScaffoldState)(it) }
        )
        // DeviceName
        navHost.composable(
            "DeviceName",
            content = { DeviceNameContent(paddingV, stateDelegate, navController, activity)(it) }
        )
        // DeviceInfo
        navHost.composable(
            "DeviceInfo",
            content = { DeviceInfoPage(paddingV, navController, stateDelegate)(it) }
        )
        // OTA
        navHost.composable(
            "DeviceOTA",
            content = { DeviceOtaPage(paddingV, stateDelegate, navController, activity)(it) }
        )
        // Help
        navHost.composable(
            "DeviceHelp",
            content = { DeviceHelpPage(paddingV, navController)(it) }
        )
    }
}
