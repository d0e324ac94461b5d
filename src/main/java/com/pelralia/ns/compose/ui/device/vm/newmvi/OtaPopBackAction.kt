/*
 * A reusable () -> Unit that pops one back stack entry when invoked.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.navigation.NavHostController

class OtaPopBackAction(private val navController: NavHostController) : () -> Unit {
        override fun invoke() {
                navController.popBackStack()
        }
}
