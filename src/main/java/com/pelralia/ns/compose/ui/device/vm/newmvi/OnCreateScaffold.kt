package com.pelralia.ns.compose.ui.device.vm.newmvi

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

/**
 * Serves as the activity's composable content: one white, full-size Scaffold that hosts every
 * device screen in a NavHost.
 */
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
            floatingActionButton = { onCreateFloatingActionButton(activity) },
            containerColor = Color.White,
        ) { paddingValues ->
            LaunchedEffect(key1 = Unit) {
                onCreateEffect(activity)
            }

            // Rebuilt on each recomposition. Only onPreChanged is remembered, and it is rebuilt
            // only when the state object changes.
            val onBack = onBackHandler(activity)
            val onRight = onRightHandler(navController)
            val onAction = onActionHandler(activity, state)
            val onPowerAction = onPowerActionHandler(activity)
            val onTemperatureAction = onTemperatureActionHandler(activity)
            val onErrorAction = onErrorActionHandler(activity)
            val onPreChanged = remember(key1 = state) {
                onPreChangedHandler(state)
            }
            val builder = deviceNavGraph(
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
            // Opens on the Device destination. Routes come from the graph built above, sharing the
            // padding and handlers.
            NavHost(
                navController = navController,
                startDestination = NavHostDest.Device.destination,
                builder = builder
            )

            // loading
            if (show.value) {
                // The dismiss callback does nothing, so the overlay stays until show turns false.
                Loading(
                    text = "Loading",
                    onDismissRequest = {}
                )
            }
        }
    }
}
