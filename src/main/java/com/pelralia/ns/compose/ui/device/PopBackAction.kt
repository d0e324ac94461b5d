/*
 * Wraps popBackStack as a plain callback that returns to the previous destination.
 */
package com.pelralia.ns.compose.ui.device

import androidx.navigation.NavHostController

class PopBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
