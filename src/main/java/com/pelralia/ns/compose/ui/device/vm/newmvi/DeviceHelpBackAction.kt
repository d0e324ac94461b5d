/*
 * Back handler for the help route that pops the top entry off the navigation back stack.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.navigation.NavHostController

internal class DeviceHelpBackAction(val navController: NavHostController): () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
