/*
 * Renders the device help screen for one navigation destination: invoke hands DeviceHelp the
 * shared padding and a back callback that pops navController's back stack.
 */
package com.pelralia.ns.compose.ui.device

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@SuppressLint("ComposableNaming")
internal class DeviceHelpPage(
    private val paddingV: PaddingValues,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        DeviceHelp(paddingV, DeviceHelpPageOnBack(navController))
    }
}
