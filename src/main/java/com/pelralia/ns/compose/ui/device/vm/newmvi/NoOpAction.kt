/*
 * A shared singleton for callbacks that have nothing to do, and invoking it just returns Unit.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

object NoOpAction: () -> Unit {
    override fun invoke() = Unit
}
