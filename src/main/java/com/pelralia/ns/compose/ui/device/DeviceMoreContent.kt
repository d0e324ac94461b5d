/*
 * Serves as the navigation destination that renders DeviceMore from the current device state. Each
 * menu callback becomes a route navigation, a help web page launch, or a delete intent sent to the
 * activity's view model. Extra data is loaded on entry and loaded again just before popping back.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.ui.WebActivity

import kotlinx.coroutines.CoroutineScope
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract

class DeviceMoreContent(
    private val paddingValues: PaddingValues,
    private val activity: DeviceComposeActivity,
    private val state: State<DeviceStateVo>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(p1: NavBackStackEntry) {
        // Keyed on Unit, so loadDataExtra runs once when this destination enters composition, not
        // on every recomposition.
        LaunchedEffect(key1 = Unit, block = {
            activity.loadDataExtra()
        })
        // Reading state.value here makes the screen recompose on state changes, while the help and
        // delete lambdas read it again at click time to get the latest device info.
        DeviceMore(state.value, paddingValues,
            onBack = {
                activity.loadDataExtra()
                navController.popBackStack()
            },
            onDeviceNameAction = {
                navController.navigate("DeviceName")
            },
            onDeviceInfoAction = {
                navController.navigate("DeviceInfo")
            },
            onDeviceOTAAction = {
                navController.navigate("DeviceOTA")
            },
            onDeviceHelpAction = {
                WebActivity.jump(activity, state.value.deviceInfo.help, activity.getString(R.string.using_help), true)
            },
            onDeleteAction = {
                // confirmed on DeviceMore's own sheet
                activity.viewModel.sendIntent(DeviceComposeContract.Intent.DeleteDevice(state.value.deviceInfo.mac))
            })
    }
}
