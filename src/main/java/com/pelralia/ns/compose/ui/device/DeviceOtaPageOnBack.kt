/*
 * OTA-screen back callback; each call pops one entry off the back stack.
 */
package com.pelralia.ns.compose.ui.device

import androidx.navigation.NavHostController

internal class DeviceOtaPageOnBack(private val navController: NavHostController) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }
}
