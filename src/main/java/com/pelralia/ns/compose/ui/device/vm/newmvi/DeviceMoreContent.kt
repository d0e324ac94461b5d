/*
 * Adapts the DeviceMore screen to a navigation destination and wires its callbacks to the
 * activity, view model and nav controller. On entry it asks the activity to load extra data once.
 * Back reloads that data and then pops the stack. Name, info and OTA open their destinations by
 * route string. Help opens a web page with the device's help value, and delete passes the current
 * MAC to the view model.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.DeviceMore
import com.pelralia.ns.ui.WebActivity
import kotlinx.coroutines.CoroutineScope

class DeviceMoreContent(
        private val paddingValues: PaddingValues,
        private val activity: DeviceComposeActivityV2,
        private val deviceState: State<DeviceState>,
        private val navController: NavHostController,
        private val coroutineScope: CoroutineScope,
        private val bottomSheetScaffoldState: BottomSheetScaffoldState
) {
        @Composable
        operator fun invoke(entry: NavBackStackEntry) {

                // The Unit key makes this run once when the destination enters composition, not on
                // every recomposition.
                LaunchedEffect(Unit) {
                        activity.loadDataExtra()
                }
                DeviceMore(
                        deviceState.value.state,
                        paddingValues,
                        {
                                // Runs before the pop, so the reload starts while this screen is
                                // still on the stack.
                                activity.loadDataExtra()
                                navController.popBackStack()
                        },
                        {
                                // These route strings must match the destination names registered
                                // in the nav graph, or navigate throws.
                                navController.navigate("DeviceName")
                        },
                        {
                                navController.navigate("DeviceInfo")
                        },
                        {
                                navController.navigate("DeviceOTA")
                        },
                        {
                                // Read at click time, so the help value is the latest state rather
                                // than the value captured at composition.
                                val help = deviceState.value.state.deviceInfo.help
                                WebActivity.jump(
                                        activity,
                                        help,
                                        activity.getString(R.string.using_help),
                                        true
                                )
                        },
                        {
                                // confirmed on DeviceMore's own sheet
                                activity.viewModel.onDeleteDevice(deviceState.value.state.deviceInfo.mac)
                        }
                )

        }
}
