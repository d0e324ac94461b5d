/*
 * Builds the device screen: a full-size white Scaffold whose content is a NavHost, plus a floating
 * DeviceComposeButton and a Loading overlay. Two effects start when it enters composition: one
 * passes the loading flag to collectEffects, and the other calls loadData. The remembered
 * callbacks, the handler objects, the state, the scope and the sheet state all go into
 * DeviceNavHost, which builds the graph.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.component.Loading
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.isEmpty

import kotlinx.coroutines.CoroutineScope

class DeviceScaffoldContent(
    private val activity: DeviceComposeActivity,
    private val state: State<DeviceStateVo>,
    private val navController: NavHostController,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val sheetState: BottomSheetScaffoldState,
    private val show: State<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val topBarContent: @Composable () -> Unit = { DeviceComposeButton(activity) }
        val loadingEffect: suspend CoroutineScope.() -> Unit = { activity.collectEffects(loading) }
        val startupEffect: suspend CoroutineScope.() -> Unit = { activity.loadData() }
        val onBackHandler = DeviceOnBack(activity)
        val onActionHandler = DeviceOnAction(activity, state)
        val onPowerActionHandler = DeviceOnPowerAction(activity)
        val onErrorActionHandler = DeviceOnErrorAction(activity)
        val loadingDismissAction = DeviceNoOpAction

        Scaffold(
            modifier = Modifier.fillMaxSize(),
            floatingActionButton = topBarContent,
            containerColor = Color.White
        ) { innerPadding ->
            LaunchedEffect(key1 = Unit, block = loadingEffect)
            // Both effects are keyed on Unit, so each runs once when this content enters
            // composition and is not restarted by recomposition. Both are cancelled when the
            // content leaves composition.
            LaunchedEffect(key1 = Unit, block = startupEffect)

            // With no keys, remember keeps a single lambda instance across recompositions. The
            // incoming Float is truncated toward zero by toInt, so 23.9 sends SetTemp(23).
            val onTemperatureAction: (Float) -> Unit = remember {
                { value: Float ->
                    activity.viewModel.sendIntent(DeviceComposeContract.Intent.SetTemp(value.toInt()))
                }
            }
            val onRight: () -> Unit = remember {
                {
                    navController.navigate(NavHostDest.DeviceMore.destination)
                }
            }
            // Refuses the change while the device reports a fault
            val onPreChanged = remember(state) {
                // Keyed on the State holder rather than its value, so the same suspend lambda is
                // kept while state.value changes, and it reads the current tips each time it runs.
                suspend {
                    // True lets the caller go ahead with the change; false, returned after the
                    // toast, vetoes it.
                    if (state.value.tips.isEmpty()) {
                        true
                    } else {
                        ToastUtil.toast("设备故障，请勿操作。")
                        false
                    }
                }
            }
            // The graph starts at the Device route, so nested screens share this scaffold's
            // callbacks and bottom sheet state.
            NavHost(
                navController = navController,
                startDestination = NavHostDest.Device.destination,
                builder = DeviceNavHost(
                    innerPadding,
                    onBackHandler,
                    onRight,
                    onActionHandler,
                    onPowerActionHandler,
                    onTemperatureAction,
                    onErrorActionHandler,
                    onPreChanged,
                    state,
                    activity,
                    navController,
                    scope,
                    sheetState
                )
            )
            // Composed after the NavHost, so the indicator draws over it; its dismiss callback is
            // DeviceNoOpAction.
            if (show.value) {
                Loading(text = "Loading", dismiss = loadingDismissAction)
            }
        }
    }
}
