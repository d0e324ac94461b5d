/*
 * Builds the device activity's Compose screen as a full-size white Scaffold. Its content creates
 * the action callbacks, hands them to a navigation graph hosted by NavHost, and overlays a loading
 * indicator. Data loading is started from the activity when the content first composes and again
 * from the floating button. The state, controller, scope and sheet state are passed through to the
 * graph builder unchanged.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.material3.Button
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.pelralia.ns.compose.component.Loading
import com.pelralia.ns.compose.ui.device.NavHostDest
import kotlinx.coroutines.CoroutineScope

internal class OnCreateScaffold(
    private val activity: DeviceComposeActivityV2,
    private val state: State<DeviceState>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
    private val show: State<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            floatingActionButton = { Button(onClick = { activity.loadData() }) {} },
            containerColor = Color.White,
        ) { paddingValues ->
            LaunchedEffect(key1 = Unit) {
                // Keyed on Unit, so this runs once when the content enters composition, not on
                // every recomposition.
                activity.loadData()
            }

            // These callback objects are created anew on every recomposition of the content.
            val onBack = DeviceBackAction(activity)
            val onRight = DeviceRightAction(navController)
            val onAction = DeviceActionCallback(activity, state)
            val onPowerAction = DevicePowerAction(activity)
            val onTemperatureAction = DeviceTemperatureAction(activity)
            val onErrorAction = DeviceErrorAction(activity)
            // Keyed on the state holder, so the same instance survives recompositions and is
            // rebuilt only if a different State object is passed.
            val onPreChanged = remember(key1 = state) {
                DevicePreChangedAction(state)
            }
            val builder = DeviceNavGraph(
                paddingValues = paddingValues,
                onBack = onBack,
                onRight = onRight,
                onAction = onAction,
                onPowerAction = onPowerAction,
                onTemperatureAction = onTemperatureAction,
                onErrorAction = onErrorAction,
                onPreChanged = onPreChanged,
                state = state,
                activity = activity,
                navController = navController,
                coroutineScope = coroutineScope,
                bottomSheetScaffoldState = bottomSheetScaffoldState
            )
            // Starts at the Device destination; the graph's routes come from builder.
            NavHost(
                navController = navController,
                startDestination = NavHostDest.Device.destination,
                builder = builder
            )

            // loading
            if (show.value) {
                // Reading show.value makes this block recompose when it changes; dismiss does
                // nothing, so the overlay disappears only when show turns false.
                Loading(
                    text = "Loading",
                    dismiss = {}
                )
            }
        }
    }
}
