/*
 * Composable content for the help destination, which renders DeviceHelp with the shared padding
 * and a back handler that pops the navigation stack.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pelralia.ns.compose.ui.device.DeviceHelp

internal class DeviceHelpRoute(
    val paddingValues: PaddingValues,
    val navController: NavHostController,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) {
        // A new DeviceHelpBackAction wrapping the same controller is built each time this
        // composes.
        DeviceHelp(
            paddingValues = paddingValues,
            onBack = DeviceHelpBackAction(navController)
        )
    }
}
