/*
 * Handler for the page's right header button, which navigates to the DeviceMore route registered
 * in DeviceNavGraph.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.navigation.NavHostController

import com.pelralia.ns.compose.ui.device.NavHostDest

internal class DeviceRightAction(val navController: NavHostController): () -> Unit {
    override fun invoke() {
        navController.navigate(NavHostDest.DeviceMore.destination)
    }
}
