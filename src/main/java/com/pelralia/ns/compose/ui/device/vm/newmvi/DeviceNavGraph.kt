/*
 * Builds the device screen's navigation graph. When invoked with a NavGraphBuilder, it registers
 * the main device destination plus the more, name, info, OTA and help routes. The constructor
 * gathers everything those screens need: the main page's callbacks, and for the sub-routes the
 * shared State, activity, nav controller, coroutine scope and bottom sheet state. This lets the
 * caller pass one object wherever a graph-builder lambda is expected. Each sub-route creates its
 * content object inside the composable block and calls it right away with the back stack entry.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.DevicePage
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.pelralia.ns.compose.ui.device.NavHostDest
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.TipsData

import kotlinx.coroutines.CoroutineScope

internal class DeviceNavGraph(
    val paddingValues: PaddingValues,
    val onBack: () -> Unit,
    val onRight: () -> Unit,
    val onAction: (BottomActionData, DeviceStateVo) -> Unit,
    val onPowerAction: (Boolean) -> Unit,
    val onTemperatureAction: (Float) -> Unit,
    val onErrorAction: (TipsData) -> Unit,
    val onPreChanged: suspend () -> Boolean,
    val state: State<DeviceState>,
    val activity: DeviceComposeActivityV2,
    val navController: NavHostController,
    val coroutineScope: CoroutineScope,
    val bottomSheetScaffoldState: BottomSheetScaffoldState,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navHost: NavGraphBuilder) {
        // The main page reads state.value.state inside the content lambda, so the read happens
        // during composition and any change to the State recomposes the page.
        navHost.composable(
            NavHostDest.Device.destination,
            content = {
                DevicePage(
                    paddingValues = paddingValues,
                    onBack = onBack,
                    onRight = onRight,
                    onBottomAction = onAction,
                    onPowerAction = onPowerAction,
                    onTemperatureAction = onTemperatureAction,
                    onErrorAction = onErrorAction,
                    onPreChanged = onPreChanged,
                    state = state.value.state,
                )
            }
        )
        // This route is a literal string, and DeviceRightAction navigates to
        // NavHostDest.DeviceMore.destination, so both must stay equal for the right button to find
        // a registered destination.
        navHost.composable(
            "DeviceMore",
            content = {
                DeviceMoreContent(
                    paddingValues = paddingValues,
                    activity = activity,
                    deviceState = state,
                    navController = navController,
                    coroutineScope = coroutineScope,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                )(it)
            }
        )
        // The name, info and OTA routes receive the State object itself rather than a copied
        // value, so they can read the latest device state as they compose.
        navHost.composable(
            "DeviceName",
            content = {
                DeviceNameContent(
                    paddingValues = paddingValues,
                    deviceState = state,
                    navController = navController,
                    activity = activity,
                )(it)
            }
        )
        navHost.composable(
            "DeviceInfo",
            content = {
                DeviceInfoContent(
                    paddingValues = paddingValues,
                    navController = navController,
                    deviceState = state,
                )(it)
            }
        )
        // The OTA route gets the activity so that its upgrade action can reach it, as
        // DeviceOtaRoute shows.
        navHost.composable(
            "DeviceOTA",
            content = {
                DeviceOtaRoute(
                    paddingValues = paddingValues,
                    state = state,
                    navController = navController,
                    activity = activity,
                )(it)
            }
        )
        // Help needs only the padding and the controller, because its one action is popping back.
        navHost.composable(
            "DeviceHelp",
            content = {
                DeviceHelpRoute(
                    paddingValues = paddingValues,
                    navController = navController,
                )(it)
            }
        )
    }
}
